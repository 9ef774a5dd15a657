/*
 * Robolectric tests drive the app's More, help, feedback and firmware-update screens and its
 * push-message service against the local camera server (Hosts.camera) and vendor server
 * (Hosts.vendor) that Hosts.start brings up in a camera mode ("nvt", "mstar" or "none"). Screens
 * are opened from the intents the previous screen fired, and results are polled with
 * Screens.waitFor because the screens do their network work on other threads. Both servers are
 * static and shared by all tests, so a test that stops the vendor server restarts it on the same
 * port in finally, and the @After method puts the camera's version, firmware, update flag and card
 * back. The firmware helpers chain: firmwareOffered probes the camera through the main menu, takes
 * the camera away, opens the firmware page and waits for its tip; newerFirmwareOffered and
 * downloaded build on it.
 */
package com.solbetro.roprocam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garretro.campalviper.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.solbetro.jieli.ui.MainMenuActivity_JL;
import com.solbetro.mstar.LuMstarDataCenter;
import com.solbetro.roprocam.activity.DeviceFWUpdate;
import com.solbetro.roprocam.activity.DeviceFeedBack;
import com.solbetro.roprocam.activity.HelpActivity;
import com.solbetro.roprocam.activity.MoreActivity;
import com.solbetro.roprocam.service.MyFirebaseMessagingService;
import com.solbetro.roprocam.start.Hosts;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.ConnectedFailDialog;
import com.solbetro.stub.VendorServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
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
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MakerServerTest
{
    /**
     * Holds the firmware zips that VendorServer.firmwareZip builds; JUnit deletes the folder after
     * each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restoreStandIns() throws Exception
    {
        // When no camera server was ever created there is nothing to put back.
        if (Hosts.camera == null)
            return;
        // Clears the offered firmware so a later test sees none unless it sets one itself.
        Hosts.vendor.setFirmware(null);
        // An upgrade test moves the camera to V1.0.3; the firmware tests expect "C3625_V1.0" as
        // the current version.
        Hosts.camera.version = "C3625_V1.0";
        // Removes the image file the camera server kept from an accepted upload.
        if (Hosts.camera.firmware != null)
            Hosts.camera.firmware.delete();
        Hosts.camera.firmware = null;
        Hosts.camera.updating = false;
        // The upload-refusal test switches the card to "none" and may fail before switching it
        // back.
        Hosts.camera.card = "ok";
    }

    @Test
    public void firmwareUpdateFromMoreUpgradesTheNvtCamera() throws Exception
    {
        upgradesTheCamera("nvt");
    }

    @Test
    public void firmwareUpdateFromMoreUpgradesTheMstarCamera() throws Exception
    {
        upgradesTheCamera("mstar");
    }

    @Test
    public void anMstarUpdateRequestTheCameraMissesReportsAFailure() throws Exception
    {
        // With "none" no camera answers the request, so the update call reports -1.
        Hosts.start("none");
        assertEquals(-1, LuMstarDataCenter.updateFirmware());
    }

    @Test
    public void moreShowsTheAppVersionAndOpensHelpFirmwareAndFeedback() throws Exception
    {
        Hosts.start("nvt");
        // more() taps the main menu's helpImg tile, which is what leads to the More screen.
        Activity more = more(Screens.mainMenu());
        assertEquals("3.3.4", text(more, R.id.appversion_des_text));
        more.findViewById(R.id.help_layout).performClick();
        // Screens.started waits for the intent the help row fired, and Screens.open builds the
        // activity from it.
        Activity help = Screens.open(HelpActivity.class, Screens.started(more));
        WebView web = help.findViewById(R.id.webView);
        assertEquals("file:///android_asset/helppdf.html", Shadows.shadowOf(web).getLastLoadedUrl());
        try (InputStream page = help.getAssets().open("helppdf.html"))
        {
            // Checks the bundled page has real content, not only that some URL was loaded.
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Wi-Fi"));
        }
        more.findViewById(R.id.fwupdate_layout).performClick();
        // Only the target class of the started intent is checked for these two rows; the screens
        // themselves are not opened.
        assertEquals(DeviceFWUpdate.class.getName(), Screens.started(more).getComponent().getClassName());
        more.findViewById(R.id.feedback_layout).performClick();
        assertEquals(DeviceFeedBack.class.getName(), Screens.started(more).getComponent().getClassName());
    }

    @Test
    public void feedbackRefusesAnEmptyTextSaysWhenSendingFailsAndReachesTheMakersServer() throws Exception
    {
        Hosts.start("nvt");
        Activity more = more(Screens.mainMenu());
        more.findViewById(R.id.feedback_layout).performClick();
        DeviceFeedBack page = Screens.open(DeviceFeedBack.class, Screens.started(more));
        // The vendor server's feedback list is shared across tests, so the new entry is expected
        // at index sent.
        int sent = Hosts.vendor.feedbacks().size();
        // Submitting with no text must not even show the sending dialog.
        page.findViewById(R.id.subtn).performClick();
        assertFalse(page.dialog.isShowing());

        ((EditText) page.findViewById(R.id.feed_text_content)).setText("Live view stops after 5 min & the app hangs");
        ((EditText) page.findViewById(R.id.feed_text_mobile)).setText("+49 170 1234567");
        // With the vendor server stopped, sending fails: the failure toast appears and the page
        // stays open.
        Hosts.vendor.stop();
        try
        {
            page.findViewById(R.id.subtn).performClick();
            assertTrue(Screens.waitFor(() -> page.getString(R.string.feedback_failed).equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(page.isFinishing());
        }
        finally
        {
            // Restarted on the same port so the retry below and later tests have a server even if
            // an assert above fails.
            Hosts.vendor.start(vendorPort());
        }
        // The same filled form sent again now succeeds: the page finishes and exactly one more
        // feedback arrives, with content and mobile fields kept as typed.
        page.findViewById(R.id.subtn).performClick();
        assertTrue(Screens.waitFor(page::isFinishing));
        assertEquals(page.getString(R.string.feedback_succeed), ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> feedbacks = Hosts.vendor.feedbacks();
        assertEquals(sent + 1, feedbacks.size());
        assertEquals("Live view stops after 5 min & the app hangs", feedbacks.get(sent).get("content"));
        assertEquals("+49 170 1234567", feedbacks.get(sent).get("mobile"));
    }

    @Test
    public void aPushMessageWithANotificationPartPostsOneWhoseTapOpensTheMainMenu() throws Exception
    {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        // A message with only data and a null notification part must post nothing.
        service.onMessageReceived(new RemoteMessage("maker", Collections.singletonMap("kind", "data"), null));
        assertTrue(Shadows.shadowOf(manager).getAllNotifications().isEmpty());

        service.onMessageReceived(new RemoteMessage("maker", Collections.emptyMap(),
                new RemoteMessage.Notification("News", "Firmware V1.0.3 is out")));
        Notification shown = Shadows.shadowOf(manager).getNotification(0);
        // The notification's channel must have been created for its id to be usable on current
        // Android.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        assertTrue(shown.contentIntent.isImmutable());
        assertEquals("Firmware V1.0.3 is out", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The saved intent behind the tap is checked by target class only.
        assertEquals(MainMenuActivity_JL.class.getName(),
                Shadows.shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void appStartRegistersThePushTokenAndKeepsTheId() throws Exception
    {
        Hosts.start("nvt");
        Context app = RuntimeEnvironment.getApplication();
        // The stored camera version is what gets registered; the asserts below show it split at
        // the underscore into model "C3625" and version "V1.0".
        Utils.setValueToPrefrence(app, Utils.curDeviceVersionPrefence, "C3625_V1.0");
        Screens.mainMenu();
        // The push id preference is empty until registration succeeds; the vendor server's users
        // map is keyed by that id.
        assertTrue(Screens.waitFor(() -> !Utils.getValueFromPrefrence(app, Utils.pushIdPrefence).isEmpty()));
        String id = Utils.getValueFromPrefrence(app, Utils.pushIdPrefence);
        Map<String, String> user = Hosts.vendor.users().get(id);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), user.get("pushToken"));
        assertEquals("C3625", user.get("firmWareModel"));
        assertEquals("V1.0", user.get("firmWareVersion"));
    }

    @Test
    public void aFailedRegistrationKeepsNoIdAndTheNextStartRegisters() throws Exception
    {
        Hosts.start("nvt");
        Context app = RuntimeEnvironment.getApplication();
        // With the vendor server down, the first start's registration must fail and leave no id.
        Hosts.vendor.stop();
        try
        {
            Screens.mainMenu();
            // Gives the failed registration time to finish before the server comes back.
            Thread.sleep(1000);
        }
        finally
        {
            Hosts.vendor.start(vendorPort());
        }
        Screens.mainMenu();
        // The key is re-read on each poll, because the id only appears once the second start's
        // registration has succeeded.
        assertTrue(Screens.waitFor(() -> Hosts.vendor.users().containsKey(Utils.getValueFromPrefrence(app, Utils.pushIdPrefence))));
    }

    @Test
    public void theFirmwarePageSaysWhenTheServerHasNothingNewer() throws Exception
    {
        // The server offers the same version the camera reported, so the tip says it is the latest
        // and newest shows "V1.0".
        DeviceFWUpdate page = firmwareOffered("C3625_V1.0", R.string.firmware_tip_islatest);
        assertEquals("V1.0", text(page, R.id.newestVersionCode));
    }

    @Test
    public void theFirmwarePageChecksTheServerBeforeAnyCameraWasFound() throws Exception
    {
        Hosts.start("nvt");
        // No probe runs and this test sets no firmware on the vendor server, so the page can find
        // no latest information.
        Hosts.camera.mode = "none";
        DeviceFWUpdate page = firmwarePage(more(Screens.mainMenu()));
        assertTrue(waitTip(page, R.string.firmware_not_find_latest_info));
    }

    @Test
    public void aBrokenDownloadSaysSoAndCanBeTriedAgain() throws Exception
    {
        DeviceFWUpdate page = newerFirmwareOffered();
        // the maker's server goes away before the download
        Hosts.vendor.stop();
        try
        {
            // Downloading with the server gone must show the failure alert and leave the tip at
            // "not downloaded".
            page.findViewById(R.id.downloadProgressBtn).performClick();
            assertTrue(Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && page.getString(R.string.firmware_download_failed).equals(
                    Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
            assertEquals(page.getString(R.string.firmware_tip_firmware_not_download), text(page, R.id.downloadTips));
        }
        finally
        {
            Hosts.vendor.start(vendorPort());
        }
        // The same button retries once the server is back, and this time the download completes.
        page.findViewById(R.id.downloadProgressBtn).performClick();
        assertTrue(waitTip(page, R.string.firmware_tip_firmware_did_download));
    }

    @Test
    public void anUploadTheCameraRefusesFailsAndTryingAgainSendsTheImageOnce() throws Exception
    {
        DeviceFWUpdate page = downloaded();
        // downloaded() leaves the camera away; it comes back in nvt mode but with no card, so it
        // refuses the upload.
        Hosts.camera.mode = "nvt";
        Hosts.camera.card = "none";
        // Requests to "/" are counted as uploads; the count before the attempts makes the final
        // check independent of earlier requests.
        long uploads = Hosts.camera.requests.stream().filter("/"::equals).count();
        page.findViewById(R.id.downloadProgressBtn).performClick();
        assertTrue(Screens.waitFor(() -> alert(page, R.string.firmware_upload_failed)));
        // A refused upload must not leave the camera in its updating state.
        assertFalse(Hosts.camera.updating);
        Hosts.camera.card = "ok";
        page.findViewById(R.id.downloadProgressBtn).performClick();
        assertTrue(waitTip(page, R.string.firmware_upload_succeed));
        // Two more uploads in all: one refused and one accepted, so neither attempt sent the image
        // more than once.
        assertEquals(uploads + 2, Hosts.camera.requests.stream().filter("/"::equals).count());
    }

    @Test
    public void theTitleBarBackAsksFirstWhileTheFirmwareDownloads() throws Exception
    {
        DeviceFWUpdate page = newerFirmwareOffered();
        // the maker's server takes the download's connection and says nothing yet
        Hosts.vendor.stop();
        // Listening on the vendor port without answering keeps the download open and in progress.
        try (ServerSocket server = new ServerSocket(vendorPort()))
        {
            page.findViewById(R.id.downloadProgressBtn).performClick();
            try (Socket download = server.accept())
            {
                // The title bar's back while downloading must ask first instead of closing the
                // page.
                page.findViewById(R.id.title_bar_left).performClick();
                assertFalse(page.isFinishing());
                assertTrue(alert(page, R.string.firmware_exit_when_download_tip));
                // The negative button is the one that leaves; the page then finishes.
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                assertTrue(Screens.waitFor(page::isFinishing));
            }
        }
        finally
        {
            Hosts.vendor.start(vendorPort());
        }
        // After the sockets close, no FwDownloadThread may remain alive, so leaving the page also
        // ended its download thread.
        assertTrue(Screens.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DeviceFWUpdate.FwDownloadThread)));
    }

    @Test
    public void leavingTheFeedbackPageWhileItSendsTakesItsDialogAway() throws Exception
    {
        Hosts.start("nvt");
        Hosts.vendor.stop();
        // A silent listener on the vendor port keeps the feedback request open while the page is
        // torn down.
        try (ServerSocket server = new ServerSocket(vendorPort()))
        {
            ActivityController<DeviceFeedBack> page = Robolectric.buildActivity(DeviceFeedBack.class).setup();
            ((EditText) page.get().findViewById(R.id.feed_text_content)).setText("Live view stops");
            page.get().findViewById(R.id.subtn).performClick();
            try (Socket request = server.accept())
            {
                // Destroying the page mid-send must also dismiss its sending dialog.
                page.pause().stop().destroy();
                assertFalse(page.get().dialog.isShowing());
            }
        }
        finally
        {
            Hosts.vendor.start(vendorPort());
        }
        // Drops earlier toasts so the wait only sees a toast made after the request ended and the
        // page was already destroyed.
        ShadowToast.reset();
        assertTrue(Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
    }

    /** The firmware page once the newer firmware is downloaded, with no camera; the camera is still away. */
    private DeviceFWUpdate downloaded() throws Exception
    {
        DeviceFWUpdate page = newerFirmwareOffered();
        page.findViewById(R.id.downloadProgressBtn).performClick();
        assertTrue(waitTip(page, R.string.firmware_tip_firmware_did_download));
        return page;
    }

    /** The firmware page with the camera gone, offering V1.0.3 for download. */
    private DeviceFWUpdate newerFirmwareOffered() throws Exception
    {
        return firmwareOffered("C3625_V1.0.3", R.string.firmware_tip_firmware_not_download);
    }

    /** The firmware page after an nvt probe, with the camera gone and the maker's server offering this firmware; waits for the tip. */
    private DeviceFWUpdate firmwareOffered(String version, int tip) throws Exception
    {
        Hosts.start("nvt");
        // The zip is built under tmp for the given version and becomes the vendor server's offer.
        Hosts.vendor.setFirmware(VendorServer.firmwareZip(tmp.getRoot(), version));
        // The probe runs while the camera still answers, so the firmware page can later work from
        // what it saved.
        Activity more = moreAfterProbe();
        Hosts.camera.mode = "none";
        DeviceFWUpdate page = firmwarePage(more);
        assertTrue(waitTip(page, tip));
        return page;
    }

    private static boolean alert(Activity page, int text)
    {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a missing message into "null", which never equals a real string.
        return d != null && d.isShowing() && page.getString(text).equals(String.valueOf(Shadows.shadowOf(d).getMessage()));
    }

    /** Checks the server with no camera, downloads and unzips, uploads to the camera once it is back, and updates it. */
    private void upgradesTheCamera(String mode) throws Exception
    {
        Hosts.start(mode);
        // V1.0.3 is newer than the camera's V1.0, so the page offers a download.
        Hosts.vendor.setFirmware(VendorServer.firmwareZip(tmp.getRoot(), "C3625_V1.0.3"));
        Activity more = moreAfterProbe();
        Hosts.camera.mode = "none";
        DeviceFWUpdate page = firmwarePage(more);
        assertEquals("C3625", text(page, R.id.preModel));
        assertEquals("V1.0", text(page, R.id.curVersionCode));
        assertTrue(waitTip(page, R.string.firmware_tip_firmware_not_download));
        assertEquals("V1.0.3", text(page, R.id.newestVersionCode));
        page.findViewById(R.id.downloadProgressBtn).performClick();
        assertTrue(waitTip(page, R.string.firmware_tip_firmware_did_download));
        // The downloaded zip is unpacked into FileUtil.FW_UPDATE_PATH; this image name is what the
        // upload must send.
        File image = new File(FileUtil.FW_UPDATE_PATH, "FW96675A.bin");
        assertTrue(image.isFile());

        // The camera is still away, so trying to upload shows ConnectedFailDialog instead.
        page.findViewById(R.id.downloadProgressBtn).performClick();
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().getClass() == ConnectedFailDialog.class
                && ShadowDialog.getLatestDialog().isShowing()));

        // The camera returns in the mode it was probed in, and the next tap uploads.
        Hosts.camera.mode = mode;
        page.findViewById(R.id.downloadProgressBtn).performClick();
        assertTrue(waitTip(page, R.string.firmware_upload_succeed));
        assertTrue(Screens.waitFor(() -> Hosts.camera.version.equals("C3625_V1.0.3")));
        assertTrue(Hosts.camera.updating);
        // The camera must have received exactly the unpacked image's bytes.
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(Hosts.camera.firmware.toPath()));
    }

    /** The main menu's settings tile probes the camera (and saves its SSID, version and type); then More opens. */
    private static Activity moreAfterProbe() throws Exception
    {
        Activity menu = Screens.mainMenu();
        menu.findViewById(R.id.devSettingView).performClick();
        // Takes the settings tile's intent off the queue without opening it, so the next
        // Screens.started returns the intent More fires.
        Screens.started(menu);
        return more(menu);
    }

    private static Activity more(Activity menu) throws Exception
    {
        menu.findViewById(R.id.helpImg).performClick();
        return Screens.open(MoreActivity.class, Screens.started(menu));
    }

    private static DeviceFWUpdate firmwarePage(Activity more) throws Exception
    {
        more.findViewById(R.id.fwupdate_layout).performClick();
        return Screens.open(DeviceFWUpdate.class, Screens.started(more));
    }

    private static boolean waitTip(Activity page, int tip) throws Exception
    {
        // Polls the downloadTips text until it shows the given string, for at most ten seconds.
        return Screens.waitFor(() -> page.getString(tip).equals(text(page, R.id.downloadTips)));
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int vendorPort()
    {
        // Strips everything up to the last colon from the property, so a value ending in ":8123"
        // gives port 8123.
        return Integer.parseInt(System.getProperty("vendor.fw.address").replaceFirst(".*:", ""));
    }
}
