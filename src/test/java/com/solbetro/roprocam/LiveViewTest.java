/*
 * Robolectric tests that drive the live-view screen, PlayerActivity, against the camera server in
 * Hosts in both its "nvt" and "mstar" modes. They check what the screen shows and which values and
 * files the server ends up with. Each test reaches the screen through open(), which restarts the
 * server only when the mode changes, opens the main menu, taps its live-view tile and waits for
 * the screen's clock request. Hosts.camera and controller are static, so server state carries from
 * test to test, and resetCamera clears recording and card state around each one. tap() clicks a
 * view and waits for a given toast, which is how most steps confirm the camera answered.
 */
package com.solbetro.roprocam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretro.campalviper.R;
import com.ntk.util.Util;
import com.solbetro.mstar.LuMstarDataCenter;
import com.solbetro.roprocam.activity.DeviceSettingActivity;
import com.solbetro.roprocam.activity.DownLoadFileActivity;
import com.solbetro.roprocam.activity.PlayerActivity;
import com.solbetro.roprocam.start.Hosts;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.stub.CameraServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.videolan.libvlc.MediaPlayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest
{
    /**
     * Runs before and after every test because the server survives between tests; without it, a
     * test that left recording on or a refused card would change the next test's toasts. The early
     * return covers the first test, before any server has been started.
     */
    @Before
    @After
    public void resetCamera()
    {
        if (Hosts.camera == null)
            return;
        Hosts.camera.recording = false;
        Hosts.camera.card = "ok";
        Hosts.camera.cardSize = CameraServer.CARD_SIZE;
    }

    @Test
    public void nvtLiveViewPlaysTheCameraStreamAndShowsClockBatteryMicResolutionAndRecordTimer() throws Exception
    {
        start("nvt");
        // Level 1 is expected to show battery_3. The "2007" and "2002" keys are the ones the mic
        // and resolution tests below toggle, so here they turn the mic on and select the 720P
        // size.
        Hosts.camera.battery = 1;
        Hosts.camera.values.put("2007", "1");
        Hosts.camera.values.put("2002", "1");
        // Recording starts on the server before the screen opens, so the screen has to pick it up
        // from the camera: the record flag is visible and the timer moves off 00:00:00.
        HttpUtils.submitGetData(HttpUtils.RecordStart);
        Util.movie_url = "rtsp://127.0.0.1:1/none";
        PlayerActivity live = open("nvt");
        // Waits for the loading spinner to go away before asking whether the player is playing.
        assertTrue(Screens.waitFor(() -> live.findViewById(R.id.loading_pb).getVisibility() == View.GONE));
        assertTrue(live.mediaPlayer.isPlaying());
        assertTrue(Screens.waitFor(() -> !text(live, R.id.player_luxiang_time).equals("00:00:00")));
        assertEquals(View.VISIBLE, live.findViewById(R.id.record_flag_2).getVisibility());
        // The clock is shown as two digits, a colon and two digits, e.g. "09:41".
        assertTrue(text(live, R.id.player_time).matches("\\d\\d:\\d\\d"));
        assertEquals(R.mipmap.battery_3, image(live, R.id.player_battery));
        assertEquals(R.mipmap.play_audio_press, image(live, R.id.menu_luyin_image));
        assertEquals("720P", text(live, R.id.fenbianText));
    }

    @Test
    public void mstarLiveViewOpensThePreviewStreamAndShowsTheCameraState() throws Exception
    {
        start("mstar");
        Hosts.camera.battery = 2;
        Hosts.camera.values.put("Camera.Menu.SoundRecord", "OFF");
        Hosts.camera.values.put("Camera.Menu.VideoRes", "720P30");
        LuMstarDataCenter.startRecord(true);
        // Only requests made after this point count, so a stream request from an earlier test
        // can't satisfy the wait.
        int mark = Hosts.camera.requests.size();
        PlayerActivity live = open("mstar");
        assertTrue(Screens.waitFor(() -> Hosts.camera.requests.subList(mark, Hosts.camera.requests.size()).contains("/liveRTSP/av1")));
        // Opening mstar live view leaves the server's "APPInterface" value at "setting"; leaving
        // sets it to "normal", which is checked further down.
        assertEquals("setting", Hosts.camera.values.get("APPInterface"));
        assertEquals(View.VISIBLE, live.findViewById(R.id.record_flag_2).getVisibility());
        assertEquals(R.mipmap.battery_2, image(live, R.id.player_battery));
        assertEquals(R.mipmap.play_audio, image(live, R.id.menu_luyin_image));
        // The "720P30" setting is shown split over two lines as "720P\n30".
        assertEquals("720P\n30", text(live, R.id.fenbianText));
    }

    @Test
    public void recordButtonStartsAndStopsRecordingOnTheCamera() throws Exception
    {
        // open() restarts the server when the mode changes, so the second round runs on an mstar
        // camera. In each mode, one start and stop must add exactly one movie file to the camera's
        // list.
        for (String mode : new String[]{"nvt", "mstar"})
        {
            PlayerActivity live = open(mode);
            int movies = Hosts.camera.files().size();
            tap(live, R.id.player_luxiang, R.string.StartRecording);
            assertTrue(Hosts.camera.recording);
            assertEquals(View.VISIBLE, live.findViewById(R.id.record_flag_2).getVisibility());
            tap(live, R.id.player_luxiang, R.string.StopRecording);
            assertFalse(Hosts.camera.recording);
            assertEquals(View.GONE, live.findViewById(R.id.record_flag_2).getVisibility());
            assertEquals(movies + 1, Hosts.camera.files().size());
        }
    }

    @Test
    public void photoModeSnapshotAndMstarCaptureTakePhotosOnTheCamera() throws Exception
    {
        PlayerActivity live = open("nvt");
        // Switching to photo mode sets the server's workMode to 0 and hides the left menu; in that
        // mode the record button takes a photo.
        tap(live, R.id.player_paizhao, R.string.liveview_change_photo_mode);
        assertEquals(0, Hosts.camera.workMode);
        assertEquals(View.GONE, live.findViewById(R.id.player_left_menu).getVisibility());
        int files = Hosts.camera.files().size();
        tap(live, R.id.player_luxiang, R.string.photosaved);
        assertEquals(files + 1, Hosts.camera.files().size());
        tap(live, R.id.player_paizhao, R.string.liveview_change_movie_mode);
        assertEquals(1, Hosts.camera.workMode);
        // A snapshot while not recording fails; after recording starts, the same button saves a
        // photo, so the count rises to files + 2.
        tap(live, R.id.menu_screenshot, R.string.liveview_snap_failed);
        tap(live, R.id.player_luxiang, R.string.StartRecording);
        tap(live, R.id.menu_screenshot, R.string.photosaved);
        assertEquals(files + 2, Hosts.camera.files().size());

        // Clears the recording left on by the nvt steps. The count then carries across the switch
        // to mstar, where the photo button captures at once and the test expects files + 3.
        Hosts.camera.recording = false;
        live = open("mstar");
        tap(live, R.id.player_paizhao, R.string.photosaved);
        assertTrue(Screens.waitFor(() -> Hosts.camera.files().size() == files + 3));
    }

    @Test
    public void aPhotoRefusedByTheCardGivesItsToast() throws Exception
    {
        PlayerActivity live = open("nvt");
        tap(live, R.id.player_paizhao, R.string.liveview_change_photo_mode);
        // Cards and toasts pair by index: "none" gives no_sd_card, "error" gives card_error,
        // "unformatted" gives card_error_format, and an "ok" card with cardSize 0 gives card_full.
        // Every refusal must leave the file list unchanged.
        String[] cards = {"none", "error", "unformatted", "ok"};
        int[] toasts = {R.string.no_sd_card, R.string.card_error, R.string.card_error_format, R.string.card_full};
        for (int i = 0; i < cards.length; i++)
        {
            Hosts.camera.card = cards[i];
            Hosts.camera.cardSize = cards[i].equals("ok") ? 0 : CameraServer.CARD_SIZE;
            List<String> files = Hosts.camera.files();
            tap(live, R.id.player_luxiang, toasts[i]);
            assertEquals(files, Hosts.camera.files());
        }
    }

    @Test
    public void micButtonTurnsTheCameraMicOnAndOff() throws Exception
    {
        start("nvt");
        // nvt keeps the mic in "2007": the first tap turns "0" into "1" and shows the pressed
        // icon, and the second tap turns it back to "0".
        Hosts.camera.values.put("2007", "0");
        PlayerActivity live = open("nvt");
        tap(live, R.id.menu_luyin, R.string.tip_setting_success);
        assertEquals("1", Hosts.camera.values.get("2007"));
        assertEquals(R.mipmap.play_audio_press, image(live, R.id.menu_luyin_image));
        tap(live, R.id.menu_luyin, R.string.tip_setting_success);
        assertEquals("0", Hosts.camera.values.get("2007"));

        start("mstar");
        // mstar keeps the mic as "ON"/"OFF" under Camera.Menu.SoundRecord; one tap from "ON" gives
        // "OFF" and the plain icon.
        Hosts.camera.values.put("Camera.Menu.SoundRecord", "ON");
        live = open("mstar");
        tap(live, R.id.menu_luyin, R.string.tip_setting_success);
        assertEquals("OFF", Hosts.camera.values.get("Camera.Menu.SoundRecord"));
        assertEquals(R.mipmap.play_audio, image(live, R.id.menu_luyin_image));
    }

    @Test
    public void resolutionListChangesTheCameraRecordSizeAndTheLabel() throws Exception
    {
        start("nvt");
        Hosts.camera.values.put("2002", "0");
        PlayerActivity live = open("nvt");
        // Picks the second item (index 1) of the resolution list; on nvt this sets the server's
        // "2002" to "1" and the label to "720P".
        chooseResolution(live, 1);
        assertTrue(Screens.waitFor(() -> text(live, R.id.fenbianText).equals("720P")));
        assertEquals("1", Hosts.camera.values.get("2002"));

        start("mstar");
        Hosts.camera.values.put("Camera.Menu.VideoRes", "1080P30");
        // A new variable is needed because live is captured by the lambda above and must stay
        // effectively final.
        PlayerActivity live2 = open("mstar");
        chooseResolution(live2, 1);
        assertTrue(Screens.waitFor(() -> text(live2, R.id.fenbianText).equals("720P\n30")));
        assertEquals("720P30", Hosts.camera.values.get("Camera.Menu.VideoRes"));
    }

    @Test
    public void frontRearButtonSwitchesTheCameraView() throws Exception
    {
        PlayerActivity live = open("nvt");
        // Set after open() so the switch to rear shows up as a change of the flag.
        Hosts.camera.rear = false;
        tap(live, R.id.menu_pipe, R.string.tip_setting_success);
        assertTrue(Hosts.camera.rear);

        start("mstar");
        Hosts.camera.rear = false;
        // mstar also records the preview source; the switch must turn "front" into "rear".
        Hosts.camera.values.put("Camera.Preview.Source.1.Camid", "front");
        live = open("mstar");
        tap(live, R.id.menu_pipe, R.string.tip_setting_success);
        assertTrue(Hosts.camera.rear);
        assertEquals("rear", Hosts.camera.values.get("Camera.Preview.Source.1.Camid"));
    }

    @Test
    public void aFrontRearSwitchTheMstarCameraMissesSaysItFailed() throws Exception
    {
        PlayerActivity live = open("mstar");
        // Restarting in "none" mode after the screen is open leaves the switch with no camera to
        // answer, so the failure toast is expected.
        Hosts.start("none");
        tap(live, R.id.menu_pipe, R.string.tip_setting_fail);
    }

    @Test
    public void settingsAndPlaybackButtonsOpenTheirPagesAndLeavingStopsTheStream() throws Exception
    {
        PlayerActivity live = open("nvt");
        assertTrue(Screens.waitFor(() -> live.mediaPlayer != null && live.mediaPlayer.isPlaying()));
        live.findViewById(R.id.menu_setting).performClick();
        assertEquals(DeviceSettingActivity.class.getName(), Screens.started(live).getComponent().getClassName());
        // Opening settings must stop the stream; the playback button then opens the file list.
        assertFalse(live.mediaPlayer.isPlaying());
        live.findViewById(R.id.menu_playback).performClick();
        assertEquals(DownLoadFileActivity.class.getName(), Screens.started(live).getComponent().getClassName());
        // Delivers result code 22 for the settings request, which is expected to finish the live
        // view.
        Shadows.shadowOf(live).receiveResult(new Intent(live, DeviceSettingActivity.class), 22, null);
        assertTrue(live.isFinishing());

        PlayerActivity live2 = open("nvt");
        assertTrue(Screens.waitFor(() -> live2.mediaPlayer != null && live2.mediaPlayer.isPlaying()));
        // The back button both finishes the screen and stops the player.
        live2.findViewById(R.id.player_back).performClick();
        assertTrue(live2.isFinishing());
        assertFalse(live2.mediaPlayer.isPlaying());

        PlayerActivity live3 = open("mstar");
        live3.findViewById(R.id.player_back).performClick();
        assertTrue(live3.isFinishing());
        // mstar back sends APPInterface back to "normal"; the wait allows for that request
        // arriving after the click returns.
        assertTrue(Screens.waitFor(() -> "normal".equals(Hosts.camera.values.get("APPInterface"))));
    }

    @Test
    public void whileRecordingSettingsFilesMicResolutionAndModeAreRefused() throws Exception
    {
        PlayerActivity live = open("nvt");
        // While recording, every button below must answer with tip_setting_needstop and do nothing
        // else: no page started, no resolution dialog left showing, the mic value unchanged and
        // workMode still 1 (movie).
        tap(live, R.id.player_luxiang, R.string.StartRecording);
        String mic = Hosts.camera.values.get("2007");
        for (int id : new int[]{R.id.menu_setting, R.id.menu_playback, R.id.menu_luyin, R.id.menu_fenbian, R.id.player_paizhao})
            tap(live, id, R.string.tip_setting_needstop);
        assertNull(Shadows.shadowOf(live).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(mic, Hosts.camera.values.get("2007"));
        assertEquals(1, Hosts.camera.workMode);
    }

    @Test
    public void aSizeChangeTheCameraRefusesLeavesTheScreenUsable() throws Exception
    {
        start("nvt");
        Hosts.camera.values.put("2002", "0");
        PlayerActivity live = open("nvt");
        // Recording starts directly on the server after the screen has opened, so the size dialog
        // goes through and the camera refuses. The failure toast must close the dialog and leave
        // "2002" at "0" and the label at "1080P".
        HttpUtils.submitGetData(HttpUtils.RecordStart);
        chooseResolution(live, 1);
        assertTrue(Screens.waitFor(() -> live.getString(R.string.tip_setting_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", Hosts.camera.values.get("2002"));
        assertEquals("1080P", text(live, R.id.fenbianText));
    }

    /** Live view's lifecycle, as the last open() left it. */
    private static ActivityController<PlayerActivity> controller;

    @Test
    public void aRestartedStreamReleasesThePlayerBefore() throws Exception
    {
        PlayerActivity live = open("nvt");
        assertTrue(Screens.waitFor(() -> live.mediaPlayer != null && live.mediaPlayer.isPlaying()));
        MediaPlayer first = live.mediaPlayer;
        // Pausing and resuming restarts the stream; the new player must differ from the first one,
        // which must be stopped.
        controller.pause().resume();
        assertTrue(Screens.waitFor(() -> live.mediaPlayer != first && live.mediaPlayer.isPlaying()));
        assertFalse(first.isPlaying());
    }

    @Test
    public void leavingMstarLiveViewEndsItsBatteryPolling() throws Exception
    {
        PlayerActivity live = open("mstar");
        live.findViewById(R.id.player_back).performClick();
        // Takes the screen all the way through destroy after back, so the polling must be gone
        // once the lifecycle has ended.
        controller.pause().stop().destroy();
        int mark = Hosts.camera.requests.size();
        // Advances the main looper by 61 seconds of virtual time to fire any pending poll, then
        // sleeps a second for requests sent off the main thread; none of them may mention
        // "Battery".
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Thread.sleep(1000);
        assertFalse(Hosts.camera.requests.subList(mark, Hosts.camera.requests.size()).stream().anyMatch(r -> r.contains("Battery")));
    }

    /** Opens live view from the main menu's tile, once the screen has read the camera's state. */
    private static PlayerActivity open(String mode) throws Exception
    {
        start(mode);
        // Registers the camera's RTSP address with Robolectric's MediaPlayer shadow as one hour
        // long (3600000 ms), with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtsp://127.0.0.1:" + Hosts.camera.port() + "/xxxx.mov"),
                new ShadowMediaPlayer.MediaInfo(3600000, 0));
        Activity menu = Screens.mainMenu();
        menu.findViewById(R.id.playView).performClick();
        // The intent the tile started carries the extras the screen is built from.
        Intent intent = Screens.started(menu);
        int mark = Hosts.camera.requests.size();
        // setup() runs create, start and resume; the controller is kept so tests can pause, resume
        // or destroy the same screen.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity live = controller.get();
        // The clock request marks that the screen has read the camera's state: a request
        // containing cmd=3006 on nvt, or TimeSettings on mstar.
        String clock = mode.equals("nvt") ? "cmd=3006" : "TimeSettings";
        assertTrue(Screens.waitFor(() -> Hosts.camera.requests.subList(mark, Hosts.camera.requests.size()).stream().anyMatch(r -> r.contains(clock))));
        // Runs the UI work that camera replies posted to the main looper, so views are up to date
        // when the test reads them.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return live;
    }

    /** Starts the stand-ins in this mode, restarting the camera only when its mode changes. */
    private static void start(String mode) throws Exception
    {
        if (Hosts.camera == null || !mode.equals(Hosts.camera.mode))
            Hosts.start(mode);
    }

    private static void tap(Activity live, int id, int toast) throws InterruptedException
    {
        // Clears earlier toasts so the same text from a previous step can't satisfy the wait.
        ShadowToast.reset();
        live.findViewById(id).performClick();
        String want = live.getString(toast);
        // On timeout, the failure message is the expected toast text.
        assertTrue(want, Screens.waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast())));
    }

    private static void chooseResolution(Activity live, int which)
    {
        live.findViewById(R.id.menu_fenbian).performClick();
        // Clicks the item at the given zero-based index in the dialog the button just opened.
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
    }

    private static String text(Activity live, int id)
    {
        return ((TextView) live.findViewById(id)).getText().toString();
    }

    private static int image(Activity live, int id)
    {
        // Gives the resource id the shown drawable was made from, for comparison with R.mipmap
        // ids.
        return Shadows.shadowOf(((ImageView) live.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
