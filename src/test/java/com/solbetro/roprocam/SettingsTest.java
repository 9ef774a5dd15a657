/*
 * Robolectric tests of the camera settings page and its option, name and password screens against
 * the local camera server in nvt and mstar modes. reset restarts Hosts in a mode, puts the
 * camera's settings back through its own HTTP endpoint, empties its card and clears its request
 * log, then returns the camera's values map, which tests edit before opening the page and read
 * afterwards to see what the app changed. open reaches the page through the main menu's settings
 * tile and keeps its controller in page, so tests can pause and resume it to make it reload. row
 * keeps the last started intent in request so backWith can hand a sub-screen's result back. Checks
 * poll with Screens.waitFor because the page talks to the camera on other threads.
 */
package com.solbetro.roprocam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretro.campalviper.R;
import com.solbetro.hisi.LuHisiDeviceParamModel;
import com.solbetro.mstar.LuMstarDataCenter;
import com.solbetro.roprocam.activity.DeviceSettingActivity;
import com.solbetro.roprocam.activity.DeviceSettingNameActivity;
import com.solbetro.roprocam.activity.DeviceSettingPwdActivity;
import com.solbetro.roprocam.start.Hosts;
import com.solbetro.stub.CameraServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    /**
     * Controller of the page the last open call built; pause().resume() on it makes that page read
     * the camera again.
     */
    private ActivityController<DeviceSettingActivity> page;
    /**
     * Intent of the last row opened; receiveResult in backWith needs this same intent to deliver
     * the result.
     */
    private Intent request;

    /**
     * The name and password tests change the shared camera's SSID and password, and the refusal
     * test sets recording, so all three are put back after each test.
     */
    @After
    public void camerasOwnNameAndPassword()
    {
        Hosts.camera.ssid = "VIPER_C3625";
        Hosts.camera.password = "12345678";
        Hosts.camera.recording = false;
    }

    @Test
    public void showsTheCamerasValuesFirmwareVersionAndCardSpace() throws Exception
    {
        // Values put into the map before opening are what the page reads; it shows labels rather
        // than raw values, so "1" under "2002" appears as "720P".
        Map<String, String> v = reset("nvt");
        v.put("2002", "1");
        v.put("2003", "2");
        v.put("3009", "1");
        v.put("2007", "1");
        DeviceSettingActivity a = open("nvt");
        assertEquals("720P", text(a, R.id.luxiang_fenbianlv_text));
        assertEquals("3 min", text(a, R.id.xunhuanluying_text));
        assertEquals("+0.0", text(a, R.id.exposure_text));
        assertEquals("PAL", text(a, R.id.tv_mode_text));
        assertTrue(((CompoundButton) a.findViewById(R.id.yinping_CheckSwith)).isChecked());
        assertEquals(Hosts.camera.version, text(a, R.id.versionid_des_text));
        // nvt shows free space in whole megabytes and mstar, below, in whole gigabytes; integer
        // division truncates, so 3.5 GiB would show as "3G".
        assertEquals(CameraServer.CARD_SIZE / 1024 / 1024 + "M", text(a, R.id.tf_card_free_text));
        assertEquals("VIPER_C3625", text(a, R.id.device_name_text));

        v = reset("mstar");
        v.put("Camera.Menu.VideoRes", "720P30");
        v.put("Camera.Menu.LoopingVideo", "5M");
        v.put("Camera.Menu.GSensor", "Level3");
        a = open("mstar");
        assertEquals("720P30", text(a, R.id.luxiang_fenbianlv_text));
        assertEquals("5M", text(a, R.id.xunhuanluying_text));
        assertEquals("Level3", text(a, R.id.Gsensor_text));
        // Not set by this test, so the page shows the value the reset left.
        assertEquals("1M", text(a, R.id.autopoweroff_text));
        assertEquals(Hosts.camera.version, text(a, R.id.versionid_des_text));
        assertEquals(CameraServer.CARD_SIZE / 1024 / 1024 / 1024 + "G", text(a, R.id.tf_card_free_text));
    }

    @Test
    public void eachOptionScreenTicksTheCurrentValueAndATapChangesTheCamera() throws Exception
    {
        reset("nvt");
        DeviceSettingActivity a = open("nvt");
        // Each call gives the row, its text view, the option label to tap, and the key and value
        // the camera must hold afterwards; nvt stores index strings while mstar stores the label
        // itself.
        choose(a, R.id.paizhao_fenbianlv_layout, R.id.paizhao_fenbianlv_text, "5M", "1002", "3");
        choose(a, R.id.luxiang_fenbianlv_layout, R.id.luxiang_fenbianlv_text, "WVGA", "2002", "2");
        choose(a, R.id.xunhuanluying_layout, R.id.xunhuanluying_text, "5 min", "2003", "3");
        choose(a, R.id.yuyan_layout, R.id.yuyan_text, "简体中文", "3008", "6");
        choose(a, R.id.autopoweroff_layout, R.id.autopoweroff_text, "1 min", "3007", "1");
        choose(a, R.id.Gsensor_layout, R.id.Gsensor_text, "High", "2011", "3");
        choose(a, R.id.exposure_layout, R.id.exposure_text, "-1.0", "2005", "9");
        choose(a, R.id.tv_mode_layout, R.id.tv_mode_text, "PAL", "3009", "1");

        reset("mstar");
        a = open("mstar");
        choose(a, R.id.paizhao_fenbianlv_layout, R.id.paizhao_fenbianlv_text, "8MP", "Camera.Menu.ImageRes", "8MP");
        choose(a, R.id.luxiang_fenbianlv_layout, R.id.luxiang_fenbianlv_text, "VGA", "Camera.Menu.VideoRes", "VGA");
        choose(a, R.id.xunhuanluying_layout, R.id.xunhuanluying_text, "1M", "Camera.Menu.LoopingVideo", "1M");
        choose(a, R.id.autopoweroff_layout, R.id.autopoweroff_text, "Off", "Camera.Menu.PowerSaving", "Off");
        choose(a, R.id.Gsensor_layout, R.id.Gsensor_text, "Level0", "Camera.Menu.GSensor", "Level0");
    }

    @Test
    public void eachSwitchChangesItsSettingAndNothingElse() throws Exception
    {
        reset("nvt").put("2004", "1");
        DeviceSettingActivity a = open("nvt");
        // Presetting "2004" to "1" shows the switch's starting state; opening the page must not
        // have sent any request for it.
        assertFalse(Hosts.camera.requests.stream().anyMatch(r -> r.contains("cmd=2004")));
        // The switch started at "1" here, so one tap must set it to "0"; the others start from
        // reset defaults.
        flip(a, R.id.wdr_CheckSwith, "2004", "0");
        flip(a, R.id.yidongzence_CheckSwith, "2006", "1");
        flip(a, R.id.yinping_CheckSwith, "2007", "1");
        flip(a, R.id.shuiying_CheckSwith, "2008", "1");
        flip(a, R.id.GPSshiyin_CheckSwith, "9117", "1");
        flip(a, R.id.stopCar_CheckSwith, "9995", "1");

        reset("mstar");
        a = open("mstar");
        // Opening the mstar page must not send this set request either.
        assertFalse(Hosts.camera.requests.stream().anyMatch(r -> r.contains("set&property=Camera.Menu.SoundIndicator")));
        flip(a, R.id.yinping_CheckSwith, "Camera.Menu.SoundRecord", "OFF");
        flip(a, R.id.shuiying_CheckSwith, "Camera.Menu.TimeStamp", "OFF");
    }

    @Test
    public void thePasswordAndNameScreensChangeTheCamerasWifi() throws Exception
    {
        for (String mode : new String[]{"nvt", "mstar"})
        {
            reset(mode);
            DeviceSettingActivity a = open(mode);
            Activity pwd = next(a, R.id.setting_password_layout, DeviceSettingPwdActivity.class);
            password(pwd, "road_2024", "road_2024");
            // The camera changes first; the success alert may follow later.
            assertTrue(Screens.waitFor(() -> "road_2024".equals(Hosts.camera.password)));
            // mstar reports success 200 ms later: the main looper's clock is moved on while waiting
            assertTrue(Screens.waitFor(() -> {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return message(pwd, R.string.pop_modify_pwd);
            }));
            // The negative button closes the alert, and the screen then finishes.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(Screens.waitFor(pwd::isFinishing));
            // Changing the Wi-Fi password drops the link, so the settings page must close on the
            // returned result.
            backWith(a, pwd);
        }

        reset("nvt");
        DeviceSettingActivity a = open("nvt");
        Activity name = next(a, R.id.setting_name_layout, DeviceSettingNameActivity.class);
        EditText field = name.findViewById(R.id.edit_name);
        // The name screen starts filled with the camera's current SSID.
        assertEquals("VIPER_C3625", field.getText().toString());
        field.setText("Road_Cam");
        name.findViewById(R.id.saveDeviceName).performClick();
        // Saving asks for confirmation first and sends nothing until the negative button confirms.
        assertTrue(message(name, R.string.pop_modify_name));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Screens.waitFor(() -> "Road_Cam".equals(Hosts.camera.ssid)));
        assertTrue(Screens.waitFor(() -> message(name, R.string.pop_modify_name_success)));
        assertEquals(name.getString(R.string.updatesuccess), ShadowToast.getTextOfLatestToast());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Screens.waitFor(name::isFinishing));
        backWith(a, name);
    }

    @Test
    public void theNameScreenLeftBeforeTheCameraAnswersGetsNoAlert() throws Exception
    {
        reset("nvt");
        DeviceSettingActivity a = open("nvt");
        Activity name = next(a, R.id.setting_name_layout, DeviceSettingNameActivity.class);
        ((EditText) name.findViewById(R.id.edit_name)).setText("Road_Cam");
        name.findViewById(R.id.saveDeviceName).performClick();
        // Confirms, then cancels the dialog shown while the change is sent, and leaves before the
        // camera answers.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowDialog.getLatestDialog().cancel();
        name.findViewById(R.id.title_bar_left).performClick();
        // The success toast still comes once the camera answers, but no success alert may be shown
        // on the left screen.
        assertTrue(Screens.waitFor(() -> name.getString(R.string.updatesuccess).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(message(name, R.string.pop_modify_name_success));
    }

    @Test
    public void formatEmptiesTheCardAndResetRestoresTheDefaults() throws Exception
    {
        for (String mode : new String[]{"nvt", "mstar"})
        {
            Map<String, String> v = reset(mode);
            // A key whose reset default can be told apart in each mode; def keeps that default
            // before it is changed.
            String key = mode.equals("nvt") ? "2002" : "Camera.Menu.VideoRes";
            String def = v.get(key);
            v.put(key, mode.equals("nvt") ? "1" : "720P30");
            File clip = new File(Hosts.camera.sd, "CARDV/MOVIE/2024_0101_120000_F.MP4");
            // A 1 MiB clip (1 << 20 bytes) on the card gives the format something to remove.
            Files.write(clip.toPath(), new byte[1 << 20]);
            DeviceSettingActivity a = open(mode);
            confirm(a, R.id.geshihua_layout, R.string.cofrim_format);
            assertTrue(Screens.waitFor(() -> a.getString(R.string.tip_setting_success).equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(Hosts.camera.files().isEmpty());
            confirm(a, R.id.resumeSetting_layout, R.string.confirm_reset);
            assertTrue(Screens.waitFor(() -> def.equals(Hosts.camera.values.get(key))));
            // nvt reloads and shows the default resolution on the page; mstar instead shows a
            // success alert and closes the page after it.
            if (mode.equals("nvt"))
                assertTrue(Screens.waitFor(() -> "1080P".equals(text(a, R.id.luxiang_fenbianlv_text))));
            else
            {
                assertTrue(Screens.waitFor(() -> message(a, R.string.global_hisi_resetdefault_succeed)));
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                assertTrue(Screens.waitFor(a::isFinishing));
            }
        }
    }

    @Test
    public void passwordAndNameRulesGiveTheirMessagesAndLeaveTheCameraAlone() throws Exception
    {
        reset("nvt");
        DeviceSettingActivity a = open("nvt");
        Activity pwd = next(a, R.id.setting_password_layout, DeviceSettingPwdActivity.class);
        // Each case is first entry, confirmation and the name of the expected message: two entries
        // that differ, a six-character password, and one containing '-'.
        String[][] cases = {{"abcdefgh", "abcdefgi", "update_password_error1"}, {"abc123", "abc123", "update_password_error2"},
                {"abcd-efgh", "abcd-efgh", "WiFiPasswordConfig_invalid_password"}};
        for (String[] c : cases)
        {
            // Cleared so the toast read below belongs to this case alone.
            ShadowToast.reset();
            password(pwd, c[0], c[1]);
            // The expected message is looked up by its resource name at runtime.
            int id = pwd.getResources().getIdentifier(c[2], "string", pwd.getPackageName());
            assertEquals(c[0] + "/" + c[1], pwd.getString(id), ShadowToast.getTextOfLatestToast());
        }
        Activity name = next(a, R.id.setting_name_layout, DeviceSettingNameActivity.class);
        ((EditText) name.findViewById(R.id.edit_name)).setText("Road Cam");
        name.findViewById(R.id.saveDeviceName).performClick();
        assertEquals(name.getString(R.string.WiFiPasswordConfig_invalid_ssid), ShadowToast.getTextOfLatestToast());
        assertEquals("12345678", Hosts.camera.password);
        assertEquals("VIPER_C3625", Hosts.camera.ssid);
        // No request of either kind may reach the camera for refused input.
        assertFalse(Hosts.camera.requests.stream().anyMatch(r -> r.contains("cmd=3004") || r.contains("cmd=3003")));
    }

    @Test
    public void aSettingTheCameraRefusesShowsAFailureAndKeepsTheOldValue() throws Exception
    {
        reset("nvt");
        DeviceSettingActivity a = open("nvt");
        // A recording camera refuses changes; the option screen still closes, reports a failure,
        // and the camera keeps "0".
        Hosts.camera.recording = true;
        Activity res = row(a, R.id.luxiang_fenbianlv_layout);
        tap(res, "720P");
        assertTrue(Screens.waitFor(res::isFinishing));
        assertEquals(res.getString(R.string.tip_setting_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("0", Hosts.camera.values.get("2002"));
    }

    @Test
    public void whenTheCameraDropsTheScreenStaysAndEachChangeReportsAFailure() throws Exception
    {
        reset("nvt");
        DeviceSettingActivity a = open("nvt");
        // The camera goes away after the page has loaded; resuming makes the page try to read it
        // again and fail.
        Hosts.start("none");
        page.pause().resume();
        a.findViewById(R.id.yidongzence_CheckSwith).performClick();
        assertTrue(Screens.waitFor(() -> a.getString(R.string.tip_setting_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());

        reset("mstar");
        DeviceSettingActivity m = open("mstar");
        Hosts.start("none");
        CompoundButton audio = m.findViewById(R.id.yinping_CheckSwith);
        audio.performClick();
        assertTrue(Screens.waitFor(() -> m.getString(R.string.tip_setting_fail).equals(ShadowToast.getTextOfLatestToast())));
        // A failed change puts the switch back to its previous, checked state.
        assertTrue(audio.isChecked());
        // page now holds the mstar page's controller, so this reloads m, and with no camera the
        // card shows "0G".
        page.pause().resume();
        assertTrue(Screens.waitFor(() -> "0G".equals(text(m, R.id.tf_card_free_text))));
        assertFalse(m.isFinishing());
    }

    @Test
    public void anMstarPasswordWithAmpersandHashOrPercentReachesTheCameraAsGiven() throws Exception
    {
        reset("mstar");
        // The mstar call returns 0 on success, and the camera must get '&', '#' and '%' unchanged.
        assertEquals(0, LuMstarDataCenter.setWiFiPassword("road&2024#%41"));
        assertEquals("road&2024#%41", Hosts.camera.password);
    }

    @Test
    public void aCapacityWithNoTranslationKeepsItsOwnName()
    {
        // "OFF" has a translation and is shown as the app's own string; "ON" has none and stays as
        // given.
        LuHisiDeviceParamModel model = new LuHisiDeviceParamModel("5MIN,OFF,ON", "Parking", RuntimeEnvironment.getApplication());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.setting_describ_off), model.localCapacityArr.get(1));
        assertEquals("ON", model.localCapacityArr.get(2));
    }

    /** Puts the camera back to its defaults with an empty card, in the given mode; returns its settings. */
    private static Map<String, String> reset(String mode) throws Exception
    {
        Hosts.start(mode);
        Hosts.camera.identify = "VIPER_C3625";
        Hosts.camera.password = "12345678";
        Hosts.camera.recording = false;
        // Each mode has its own reset request; the mstar one names FactoryReset in its query.
        String reset = mode.equals("nvt") ? "/?custom=1&cmd=3011" : "/cgi-bin/Config.cgi?action=set&property=FactoryReset&value=Camera";
        try (InputStream in = new URL("http://127.0.0.1:" + Hosts.camera.port() + reset).openStream())
        {
            // Reading the whole body makes the reset complete before the card and log are cleared.
            in.readAllBytes();
        }
        for (String f : Hosts.camera.files())
            new File(Hosts.camera.sd, f).delete();
        // Clearing the log means later checks only see requests made after this reset.
        Hosts.camera.requests.clear();
        return Hosts.camera.values;
    }

    /** Opens the settings page from the main menu's tile, once it shows the camera's values. */
    private DeviceSettingActivity open(String mode) throws Exception
    {
        Activity menu = Screens.mainMenu();
        menu.findViewById(R.id.devSettingView).performClick();
        // The page is built from the intent the tile fired, keeping its controller in page.
        page = Robolectric.buildActivity(DeviceSettingActivity.class, Screens.started(menu)).setup();
        DeviceSettingActivity a = page.get();
        // All three fields filled means the page has finished reading the camera; mode labels a
        // failure.
        assertTrue(mode, Screens.waitFor(() -> !text(a, R.id.versionid_des_text).isEmpty() && !text(a, R.id.tf_card_free_text).isEmpty()
                && !text(a, R.id.luxiang_fenbianlv_text).isEmpty()));
        // Drops toasts from loading so later checks see only the test's own.
        ShadowToast.reset();
        return a;
    }

    /** Opens the option screen of a row, checks it ticks the row's value, taps the option, and sees it on the camera and the page. */
    private void choose(DeviceSettingActivity a, int row, int textId, String option, String key, String value) throws Exception
    {
        Activity screen = row(a, row);
        // The ticked option must equal what the settings page currently shows for that row.
        assertEquals(option, text(a, textId), ticked(screen));
        tap(screen, option);
        assertTrue(option, Screens.waitFor(screen::isFinishing));
        assertTrue(option, Screens.waitFor(() -> value.equals(Hosts.camera.values.get(key))));
        // Pausing and resuming makes the page read the camera again and show the chosen option.
        page.pause().resume();
        assertTrue(option, Screens.waitFor(() -> option.equals(text(a, textId))));
    }

    private void flip(DeviceSettingActivity a, int id, String key, String value) throws Exception
    {
        // Copied before the tap so every other key can be compared afterwards.
        Map<String, String> before = new HashMap<>(Hosts.camera.values);
        a.findViewById(id).performClick();
        assertTrue(key, Screens.waitFor(() -> value.equals(Hosts.camera.values.get(key))));
        // Lets any extra requests the tap started reach the camera before the other keys are
        // compared.
        Thread.sleep(300);
        for (String k : before.keySet())
            if (!k.equals(key))
                assertEquals(k, before.get(k), Hosts.camera.values.get(k));
    }

    private Activity row(Activity a, int row) throws Exception
    {
        a.findViewById(row).performClick();
        request = Screens.started(a);
        // Opens whatever screen the row started, by the class its intent names.
        return Screens.open(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request);
    }

    private Activity next(Activity a, int row, Class<? extends Activity> cls) throws Exception
    {
        Activity screen = row(a, row);
        assertEquals(cls, screen.getClass());
        return screen;
    }

    /** The option whose row shows the filled check box, or null. */
    private static String ticked(Activity screen)
    {
        ListView list = screen.findViewById(R.id.graphiclistview);
        String ticked = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            // A fresh row view is built for each position, so nothing depends on the list having
            // been laid out.
            View row = list.getAdapter().getView(i, null, list);
            ImageView box = row.findViewById(R.id.dev_choice_cb);
            // The row is ticked when its check box was drawn from the full check-box image.
            if (Shadows.shadowOf(box.getDrawable()).getCreatedFromResId() == R.mipmap.comm_img_checkbox_full)
            {
                // At most one option may be ticked.
                assertNull(ticked);
                ticked = text(row, R.id.dev_line_text);
            }
        }
        return ticked;
    }

    private static void tap(Activity screen, String option)
    {
        ListView list = screen.findViewById(R.id.graphiclistview);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.dev_line_text).equals(option))
            {
                // Clicks through the list's item listener, with the position also passed as the
                // item id.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Fails the test when the screen lists no such option.
        throw new AssertionError("no option " + option);
    }

    private static void password(Activity pwd, String first, String second)
    {
        ((EditText) pwd.findViewById(R.id.edit_new_password)).setText(first);
        ((EditText) pwd.findViewById(R.id.edit_confire_password)).setText(second);
        // Both fields are set before save, so each case tests one pair.
        pwd.findViewById(R.id.saveDevicepwd).performClick();
    }

    /** Taps a row that asks first, and confirms (the dialog's confirm is its negative button). */
    private static void confirm(Activity a, int row, int question)
    {
        a.findViewById(row).performClick();
        assertTrue(message(a, question));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private static boolean message(Activity a, int text)
    {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && a.getString(text).equals(String.valueOf(Shadows.shadowOf(d).getMessage()));
    }

    /** Hands the closed Wi-Fi screen's result to the settings page: the link is gone, so the page closes. */
    private void backWith(DeviceSettingActivity a, Activity done)
    {
        // Delivers the sub-screen's result code and data against the intent that opened it.
        Shadows.shadowOf(a).receiveResult(request, Shadows.shadowOf(done).getResultCode(), Shadows.shadowOf(done).getResultIntent());
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.disconnect), ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id)
    {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
