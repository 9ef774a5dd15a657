/*
 * Robolectric tests of the app's main menu, reached through Screens.mainMenu(), against the camera
 * server that Hosts starts in "nvt", "mstar" or "none" mode. They check that the tiles are shown
 * and that the settings and file tiles talk to the camera before opening their pages. They also
 * check that with no camera a guide leads to Wi-Fi settings, that the menu drops its network
 * callback on destroy, and that a disconnect event from the socket service closes the device page.
 * Each test starts the server in its own mode before opening the menu.
 */
package com.solbetro.roprocam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import com.garretro.campalviper.R;
import com.solbetro.jieli.ui.MainMenuActivity_JL;
import com.solbetro.roprocam.activity.DeviceFWUpdate;
import com.solbetro.roprocam.activity.DeviceSettingActivity;
import com.solbetro.roprocam.activity.DownLoadFileActivity;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.start.Hosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest
{
    @Test
    public void launcherOpensTheMainMenuWithItsFiveTiles() throws Exception
    {
        Hosts.start("nvt");
        Activity menu = Screens.mainMenu();
        List<String> texts = Screens.texts(menu);
        // All five tile titles must appear among the menu's texts; their order is not checked.
        for (int title : new int[]{R.string.main_menu_camerafile, R.string.main_menu_localfile, R.string.main_menu_youji,
                R.string.main_menu_setting, R.string.main_menu_myrecord})
            assertTrue(texts.contains(menu.getString(title)));
    }

    @Test
    public void settingsTileProbesTheNvtCameraSetsItsClockStopsRecordingAndOpensSettings() throws Exception
    {
        Hosts.start("nvt");
        // Recording on and an empty date let the test see the menu stop recording and set today's
        // date before settings open.
        Hosts.camera.recording = true;
        Hosts.camera.date = "";
        Activity menu = Screens.mainMenu();
        menu.findViewById(R.id.devSettingView).performClick();
        Intent next = Screens.started(menu);
        assertEquals(DeviceSettingActivity.class.getName(), next.getComponent().getClassName());
        // isRecord is expected to be true because the camera was recording when probed.
        assertTrue(next.getBooleanExtra("isRecord", false));
        assertTrue(Screens.waitFor(() -> !Hosts.camera.recording));
        // The date is compared as yyyy-MM-dd, in the US locale, against today's date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), Hosts.camera.date);
    }

    @Test
    public void fileTileFallsBackToAnMstarCamera() throws Exception
    {
        // On an mstar server, the file tile must still open the file list and set the camera's
        // date.
        Hosts.start("mstar");
        Hosts.camera.date = "";
        Activity menu = Screens.mainMenu();
        menu.findViewById(R.id.devFileView).performClick();
        Intent next = Screens.started(menu);
        assertEquals(DownLoadFileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), Hosts.camera.date);
    }

    @Test
    public void withNoCameraTheConnectGuideOpensWifiSettings() throws Exception
    {
        Hosts.start("none");
        Activity menu = Screens.mainMenu();
        menu.findViewById(R.id.playView).performClick();
        // Waits until a dialog with a confirm button is showing.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm) != null));
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.dialog_confirm).performClick();
        // Confirm must open the system Wi-Fi settings and close the guide.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, Shadows.shadowOf(menu).getNextStartedActivity().getAction());
        assertFalse(guide.isShowing());
    }

    @Test
    public void aFirmwareTapWithNothingSavedProbesTheCameraAndOpensTheFirmwarePage() throws Exception
    {
        Hosts.start("nvt");
        MainMenuActivity_JL menu = (MainMenuActivity_JL) Screens.mainMenu();
        // The tap is made by passing a bare View carrying the tile's id straight to onClick, not
        // by clicking a view in the layout.
        View tile = new View(menu);
        tile.setId(R.id.firmwareView);
        menu.onClick(tile);
        assertEquals(DeviceFWUpdate.class.getName(), Screens.started(menu).getComponent().getClassName());
    }

    @Test
    public void aDestroyedMainMenuLeavesNoNetworkCallbackBehind() throws Exception
    {
        Hosts.start("nvt");
        ActivityController<MainMenuActivity_JL> menu = Robolectric.buildActivity(MainMenuActivity_JL.class).setup();
        ConnectivityManager cm = menu.get().getSystemService(ConnectivityManager.class);
        // setup() must have registered at least one network callback, and destroy must remove
        // every one.
        assertFalse(Shadows.shadowOf(cm).getNetworkCallbacks().isEmpty());
        menu.pause().stop().destroy();
        assertTrue(Shadows.shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void aCameraDisconnectEventClosesTheDevicePage() throws Exception
    {
        Hosts.start("nvt");
        Activity menu = Screens.mainMenu();
        // Robolectric records started services without running them, so the test builds
        // SocketService from the recorded intent and starts it itself.
        Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SocketService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(SocketService.class, service).create().startCommand(0, 1);
        menu.findViewById(R.id.devSettingView).performClick();
        Activity page = Screens.open(DeviceSettingActivity.class, Screens.started(menu));
        // Gives the service two and a half seconds before the server sends event 3, which must
        // finish the device page with the disconnect toast.
        Thread.sleep(2500);
        Hosts.camera.notifyEvent(3);
        assertTrue(Screens.waitFor(page::isFinishing));
        assertEquals(page.getString(R.string.disconnect), ShadowToast.getTextOfLatestToast());
        // Sets SocketService's static stop flag once the check is done.
        SocketService.stop = true;
    }
}
