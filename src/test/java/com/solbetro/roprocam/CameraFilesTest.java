/*
 * Robolectric tests of the camera-files screen, DownLoadFileActivity, against the camera that
 * Hosts serves, mostly run once in each of the "nvt" and "mstar" modes. Each test seeds the card
 * with card(), then opens the screen from the main menu tile with open(), which waits until all
 * three tab lists are laid out. The tests drive the screen with tap() and confirm() and read rows
 * with row(), names() and texts(). They check the rows, the bytes on the card and in the phone
 * folders, the toasts, and the camera's recorded state. Hosts.camera, Utils.g_deviceModel and seq
 * are static and shared, so card() must run before open() in every scenario.
 */
package com.solbetro.roprocam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garretro.campalviper.R;
import com.solbetro.mstar.LuMstarDataCenter;
import com.solbetro.roprocam.activity.DownLoadFileActivity;
import com.solbetro.roprocam.activity.LocalFileActivity;
import com.solbetro.roprocam.activity.PlayBackActivity;
import com.solbetro.roprocam.fragment.AlbumFileFrag;
import com.solbetro.roprocam.fragment.DownLoadImageFrag;
import com.solbetro.roprocam.fragment.DownLoadLockedFrag;
import com.solbetro.roprocam.fragment.DownLoadVideoFrag;
import com.solbetro.roprocam.start.Hosts;
import com.solbetro.roprocam.start.StartApp;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.TableFileTypeUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.vo.AlbumDate;
import com.solbetro.roprocam.vo.AlbumItem;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CameraFilesTest
{
    /**
     * Tests that loop over these rerun the whole scenario per mode, and each pass reseeds the card
     * so nothing carries over from the previous mode.
     */
    private static final String[] MODES = {"nvt", "mstar"};
    /**
     * Bumped once per generated file, so each name differs from all names made earlier in the run
     * and a stale row or file cannot satisfy a later assertion.
     */
    private static int seq;

    @Test
    public void opensInPlaybackModeWithTheCardsVideosPhotosAndLockedFilesInThreeTabs() throws Exception
    {
        for (String mode : MODES)
        {
            // With one video, card() returns three names: f[0] is the video, f[1] the photo and
            // f[2] the locked video, one per tab.
            String[] f = card(mode, 1);
            DownLoadFileActivity files = open();
            // Opening the screen must have switched the camera away from its baseline, which
            // card() sets to workMode 1 with no "Playback" value.
            if (mode.equals("nvt"))
                assertEquals(2, Hosts.camera.workMode);
            else
                assertEquals("enter", Hosts.camera.values.get("Playback"));
            assertEquals(List.of(f[0]), names(frag(files, DownLoadVideoFrag.class)));
            assertEquals(List.of(f[1]), names(frag(files, DownLoadImageFrag.class)));
            assertEquals(List.of(f[2]), names(frag(files, DownLoadLockedFrag.class)));
            // Every file must have been requested either with a query ending in cmd=4001 or under
            // /thumb/; the check accepts either form so it holds in both modes.
            for (String name : f)
                assertTrue(mode + " " + name, Screens.waitFor(() -> Hosts.camera.requests.stream().anyMatch(r ->
                        r.contains(name) && (r.endsWith("cmd=4001") || r.startsWith("/thumb/")))));
        }
    }

    @Test
    public void rowAndBatchDownloadsCopyTheFilesIntoThePhonesFoldersAndTheAlbumListsThem() throws Exception
    {
        for (String mode : MODES)
        {
            String[] f = card(mode, 1);
            DownLoadFileActivity files = open();
            DownLoadVideoFrag video = frag(files, DownLoadVideoFrag.class);
            row(video, f[0]).findViewById(R.id.download_btn_img).performClick();
            // The row flips to the already-downloaded text only once the copy completes, and its
            // progress bar must then read 100.
            assertTrue(Screens.waitFor(() -> texts(row(video, f[0])).contains(files.getString(R.string.alreadydownload))));
            assertEquals(100, ((ProgressBar) row(video, f[0]).findViewById(R.id.download_progressbar)).getProgress());
            // For the photo and locked tabs, the first title-bar tap enters select mode and the
            // second selects all, as the select-mode test shows; then a batch download is
            // confirmed.
            for (int page : new int[]{R.string.image_file, R.string.lock_file})
            {
                tap(files, page);
                tap(files, R.id.title_bar_right);
                tap(files, R.id.title_bar_right);
                tap(files, R.id.batchDownload_btn);
                confirm();
            }
            // Ordered to match f: the video goes to the video folder, the photo to the image
            // folder, and the locked video to the local folder.
            String[] folders = {FileUtil.VIDEO_FILE_PATH, FileUtil.IMAGE_FILE_PATH, FileUtil.LOCAL_FILE_PATH};
            for (int i = 0; i < 3; i++)
            {
                File got = new File(folders[i], f[i]);
                assertTrue(f[i], Screens.waitFor(got::exists));
                // A byte-for-byte comparison with the card copy; the random content from card()
                // makes a mixed-up file fail here.
                assertArrayEquals(Files.readAllBytes(onCard(f[i]).toPath()), Files.readAllBytes(got.toPath()));
            }
            assertTrue(texts(row(frag(files, DownLoadLockedFrag.class), f[2])).contains(files.getString(R.string.alreadydownload)));
            // The downloaded video's name must be recorded against the camera's version in the
            // file-type table.
            assertEquals(Hosts.camera.version, new TableFileTypeUtil(files).query().get(f[0]));
            Activity menu = Screens.mainMenu();
            menu.findViewById(R.id.localFileView).performClick();
            LocalFileActivity album = Screens.open(LocalFileActivity.class, Screens.started(menu));
            List<String> shown = new ArrayList<>();
            // The album's tabs are checked only after more than one fragment has been attached.
            assertTrue(Screens.waitFor(() -> album.getSupportFragmentManager().getFragments().size() > 1));
            for (Fragment frag : album.getSupportFragmentManager().getFragments())
                if (frag instanceof AlbumFileFrag)
                    for (AlbumDate date : ((AlbumFileFrag) frag).albumDates)
                        for (AlbumItem item : date.getAlbumItems())
                            shown.add(new File(item.getPath()).getName());
            // The album must list exactly the three downloads, in card order: video, photo, then
            // locked.
            assertEquals(List.of(f), shown);
        }
    }

    @Test
    public void batchDeleteRemovesTheSelectedFilesFromTheCameraAndTheLists() throws Exception
    {
        for (String mode : MODES)
        {
            // With two videos, f[0] and f[1] are videos, f[2] the photo and f[3] the locked video.
            String[] f = card(mode, 2);
            DownLoadFileActivity files = open();
            DownLoadVideoFrag video = frag(files, DownLoadVideoFrag.class);
            tap(files, R.id.title_bar_right);
            assertEquals(View.VISIBLE, files.findViewById(R.id.file_batch_menu).getVisibility());
            row(video, f[0]).findViewById(R.id.select_tag_img).performClick();
            idle();
            // The title shows the selected count over the tab's row count, here one of two videos.
            assertEquals("1/2", ((TextView) files.findViewById(R.id.title_bar_title)).getText().toString());
            tap(files, R.id.batchDelete_btn);
            confirm();
            // Only the unselected video may remain, both in the list and on the card. Deleting
            // also ends select mode, which hides the batch menu.
            assertTrue(Screens.waitFor(() -> names(video).equals(List.of(f[1]))));
            assertFalse(onCard(f[0]).exists());
            assertTrue(onCard(f[1]).exists());
            assertEquals(View.GONE, files.findViewById(R.id.file_batch_menu).getVisibility());
            tap(files, R.string.image_file);
            tap(files, R.id.title_bar_right);
            tap(files, R.id.title_bar_right);
            // On the photo tab, select-all gives "1/1" because that tab holds a single photo.
            assertEquals("1/1", ((TextView) files.findViewById(R.id.title_bar_title)).getText().toString());
            tap(files, R.id.batchDelete_btn);
            confirm();
            assertTrue(Screens.waitFor(() -> names(frag(files, DownLoadImageFrag.class)).isEmpty()));
            assertFalse(onCard(f[2]).exists());
            assertEquals(files.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
            // the locked tab: the nvt camera keeps its protected files, the mstar one deletes them
            tap(files, R.string.lock_file);
            tap(files, R.id.title_bar_right);
            tap(files, R.id.title_bar_right);
            tap(files, R.id.batchDelete_btn);
            confirm();
            DownLoadLockedFrag locked = frag(files, DownLoadLockedFrag.class);
            if (mode.equals("nvt"))
            {
                assertTrue(Screens.waitFor(() -> files.getString(R.string.delete_protect_file).equals(ShadowToast.getTextOfLatestToast())));
                // For nvt, the protected-file toast appears and the locked row and the file both
                // survive.
                assertEquals(List.of(f[3]), names(locked));
                assertTrue(onCard(f[3]).exists());
            }
            else
            {
                assertTrue(Screens.waitFor(() -> names(locked).isEmpty()));
                assertFalse(onCard(f[3]).exists());
            }
        }
    }

    @Test
    public void selectModeLeavesOnBackAndSelectAllTogglesInTheTitleBar() throws Exception
    {
        String[] f = card("nvt", 2);
        DownLoadFileActivity files = open();
        // Two taps enter select mode and select all. The right-hand button then offers to cancel
        // the selection, and a third tap clears the count to 0/2.
        tap(files, R.id.title_bar_right);
        tap(files, R.id.title_bar_right);
        assertEquals("2/2", ((TextView) files.findViewById(R.id.title_bar_title)).getText().toString());
        assertEquals(files.getString(R.string.cancel_select), ((TextView) files.findViewById(R.id.title_bar_right)).getText().toString());
        tap(files, R.id.title_bar_right);
        assertEquals("0/2", ((TextView) files.findViewById(R.id.title_bar_title)).getText().toString());
        // Back while in select mode only leaves select mode: the menu hides, the title returns,
        // and the activity keeps running.
        files.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(View.GONE, files.findViewById(R.id.file_batch_menu).getVisibility());
        assertFalse(files.isFinishing());
        assertEquals(files.getString(R.string.main_menu_camerafile), ((TextView) files.findViewById(R.id.title_bar_title)).getText().toString());
        // The batch button is clicked even though its menu is hidden, and with nothing selected it
        // must only show the no-file toast.
        tap(files, R.id.batchDownload_btn);
        assertEquals(files.getString(R.string.select_no_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCameraVideoPlaysOnlineOnlyOnTheModelWhoseCodeAllowsIt() throws Exception
    {
        String[] f = card("mstar", 1);
        DownLoadFileActivity files = open();
        // With the default identify set by card(), tapping an mstar video row starts no activity.
        row(frag(files, DownLoadVideoFrag.class), f[0]).performClick();
        assertNull(Shadows.shadowOf(files).getNextStartedActivity());
        try
        {
            f = card("nvt", 1);
            // The identify is set before open(), so the screen reads this model code when it
            // starts. The workMode assertion then expects 1, not the 2 seen in the first test.
            Hosts.camera.identify = "VIPER_V108";
            DownLoadFileActivity v108 = open();
            assertEquals(1, Hosts.camera.workMode);
            row(frag(v108, DownLoadVideoFrag.class), f[0]).performClick();
            Intent play = Shadows.shadowOf(v108).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, play.getAction());
            // The ACTION_VIEW data is a URL, and streaming it must yield exactly the card's bytes,
            // which shows the video is played online.
            try (InputStream in = new URL(play.getDataString()).openStream())
            {
                assertArrayEquals(Files.readAllBytes(onCard(f[0]).toPath()), in.readAllBytes());
            }
        }
        finally
        {
            // Restores the shared static model state even when an assertion fails, so later tests
            // start from card()'s baseline.
            Hosts.camera.identify = "VIPER_C3625";
            Utils.g_deviceModel = 0;
        }
    }

    @Test
    public void leavingPutsTheCameraBackToRecordMode() throws Exception
    {
        for (String mode : MODES)
        {
            card(mode, 1);
            DownLoadFileActivity files = open();
            // Leaving by the title bar's left button must undo the switch into playback and
            // restart recording, which card() turned off.
            tap(files, R.id.title_bar_left);
            assertTrue(Screens.waitFor(files::isFinishing));
            if (mode.equals("nvt"))
                assertEquals(1, Hosts.camera.workMode);
            else
                assertEquals("exit", Hosts.camera.values.get("Playback"));
            assertTrue(Hosts.camera.recording);
        }
    }

    @Test
    public void backBeforeTheListHasLoadedStillLeavesAndRestartsRecording() throws Exception
    {
        card("nvt", 1);
        Activity menu = Screens.mainMenu();
        menu.findViewById(R.id.devFileView).performClick();
        // Only create() is run, not setup(), so back is pressed before the activity is started and
        // before the list has loaded.
        DownLoadFileActivity files = Robolectric.buildActivity(DownLoadFileActivity.class, Screens.started(menu)).create().get();
        files.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Screens.waitFor(files::isFinishing));
        assertTrue(Hosts.camera.recording);
    }

    @Test
    public void anEmptyCardShowsNoFilesInEveryTab() throws Exception
    {
        for (String mode : MODES)
        {
            card(mode, 0);
            // card() always writes one photo and one locked video, even with zero videos, so the
            // card folder is wiped again to leave it empty.
            wipe(new File(Hosts.camera.sd, "CARDV"));
            DownLoadFileActivity files = open();
            for (Fragment frag : files.getSupportFragmentManager().getFragments())
            {
                // Every attached tab must have no rows and show its no-file text.
                assertEquals(0, list(frag).getAdapter().getCount());
                assertEquals(View.VISIBLE, frag.getView().findViewById(R.id.nofileText).getVisibility());
            }
        }
    }

    @Test
    public void aDeleteTheCameraRefusesKeepsTheRowAndSaysSo() throws Exception
    {
        String[] f = card("nvt", 1);
        DownLoadFileActivity files = open();
        tap(files, R.id.title_bar_right);
        tap(files, R.id.title_bar_right);
        // The file is removed behind the screen's back, so the camera has nothing to delete for
        // that row.
        onCard(f[0]).delete();
        tap(files, R.id.batchDelete_btn);
        confirm();
        assertTrue(Screens.waitFor(() -> files.getString(R.string.delete_fail).equals(ShadowToast.getTextOfLatestToast())));
        // After the failure toast, the row must still be listed.
        assertEquals(List.of(f[0]), names(frag(files, DownLoadVideoFrag.class)));
    }

    @Test
    public void anMstarListThatBreaksOffAfterAFullPageEndsWithThePageRead() throws Exception
    {
        Hosts.start("none");
        StringBuilder page = new StringBuilder("<DCIM>");
        // A single full page; the assertion of 50 and the count=50 in the query tie this page to
        // that count.
        for (int i = 0; i < LuMstarDataCenter.g_mstar_max_page_file_count; i++)
            page.append("<file><name>/SD/CARDV/MOVIE/").append(i).append(".MP4</name></file>");
        byte[] body = page.append("</DCIM>").toString().getBytes();
        // the camera answers the first page of videos, then drops every request
        HttpServer camera = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(LuMstarDataCenter.ADDRESS.replaceFirst(".*:", ""))), 0);
        camera.createContext("/", ex -> {
            // Only the first page's query gets an answer. Every other request is closed without
            // response headers, which breaks the listing off.
            if (ex.getRequestURI().getQuery().startsWith("action=dir&property=Normal&format=all&count=50&from=0"))
            {
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        camera.start();
        // The load runs on a daemon thread joined for at most ten seconds. A hang then fails the
        // isAlive assertion instead of blocking the run, and it cannot keep the JVM alive.
        Thread load = new Thread(LuMstarDataCenter::loadFileList);
        load.setDaemon(true);
        try
        {
            load.start();
            load.join(10000);
        }
        finally
        {
            // Stopped in finally, so the port is released even if the join is interrupted.
            camera.stop(0);
        }
        assertFalse(load.isAlive());
        // The listing must end after the break and keep the 50 videos read from the first page.
        assertEquals(50, LuMstarDataCenter.videoList.size());
    }

    @Test
    public void aDeleteTheCameraRefusesForOnePhotoOrLockedFileKeepsThatRowAndSaysSo() throws Exception
    {
        String[] f = card("mstar", 0);
        for (String name : f)
            Files.copy(onCard(name).toPath(), onCard(name).toPath().resolveSibling(name.replace("_F.", "_R.")));
        DownLoadFileActivity files = open();
        for (Fragment frag : List.of(frag(files, DownLoadImageFrag.class), frag(files, DownLoadLockedFrag.class)))
        {
            tap(files, frag instanceof DownLoadImageFrag ? R.string.image_file : R.string.lock_file);
            tap(files, R.id.title_bar_right);
            tap(files, R.id.title_bar_right);
            String kept = names(frag).get(0);
            onCard(kept).delete();
            // Clears the toast from the previous tab's pass, so a stale delete-fail toast cannot
            // satisfy the wait below.
            ShadowToast.reset();
            tap(files, R.id.batchDelete_btn);
            confirm();
            assertTrue(Screens.waitFor(() -> files.getString(R.string.delete_fail).equals(ShadowToast.getTextOfLatestToast())));
            // Only the row whose file was removed from the card, which the camera refused to
            // delete, may remain.
            assertTrue(Screens.waitFor(() -> names(frag).equals(List.of(kept))));
        }
    }

    @Test
    public void aRowViewReusedForAnotherFileShowsThatFilesDownloadState() throws Exception
    {
        String[] f = card("nvt", 2);
        // A copy of the locked video gives the locked tab a second row, like the video tab.
        Files.copy(onCard(f[3]).toPath(), onCard(f[3]).toPath().resolveSibling(f[3].replace("_F.", "_R.")));
        DownLoadFileActivity files = open();
        for (Fragment frag : List.of(frag(files, DownLoadVideoFrag.class), frag(files, DownLoadLockedFrag.class)))
        {
            ListAdapter adapter = list(frag).getAdapter();
            SDCardFileEntity first = (SDCardFileEntity) adapter.getItem(0), second = (SDCardFileEntity) adapter.getItem(1);
            first.setDownloadStatus(2);
            first.setDownProgress(40);
            second.setDownloadStatus(2);
            second.setDownProgress(70);
            // The view built for item 0 is passed back as the convertView for item 1. The recycled
            // row must show item 1's 70 percent, not the 40 percent left by item 0.
            View row = adapter.getView(1, adapter.getView(0, list(frag).getChildAt(0), list(frag)), list(frag));
            assertEquals(70, ((ProgressBar) row.findViewById(R.id.download_progressbar)).getProgress());
            assertTrue(texts(row).contains("70%"));
            // With status 4, reusing the row for item 0 must hide the progress layout and show the
            // waiting text instead.
            first.setDownloadStatus(4);
            row = adapter.getView(0, row, list(frag));
            assertEquals(View.GONE, row.findViewById(R.id.download_progress_layout).getVisibility());
            assertTrue(texts(row).contains(files.getString(R.string.waitdownload)));
        }
    }

    @Test
    public void aRecreatedScreenListsTheCardAgainAndSelects() throws Exception
    {
        String[] f = card("nvt", 1);
        ActivityController<DownLoadFileActivity> c = controller();
        shown(c.get());
        // shown() waits on the first instance before recreating it, so the recreated screen has to
        // list the card again by itself.
        DownLoadFileActivity files = shown(c.recreate().get());
        assertEquals(List.of(f[0]), names(frag(files, DownLoadVideoFrag.class)));
        assertEquals(List.of(f[1]), names(frag(files, DownLoadImageFrag.class)));
        assertEquals(List.of(f[2]), names(frag(files, DownLoadLockedFrag.class)));
        tap(files, R.id.title_bar_right);
        tap(files, R.id.title_bar_right);
        // After recreation, select-all still counts the single video, which shows selection works
        // on the new instance.
        assertEquals("1/1", ((TextView) files.findViewById(R.id.title_bar_title)).getText().toString());
    }

    @Test
    public void aFileAlreadyOnThePhoneIsShownDownloadedSkippedByBatchDownloadAndPlayedLocally() throws Exception
    {
        String[] f = card("nvt", 2);
        File local = new File(FileUtil.VIDEO_FILE_PATH, f[0]);
        local.getParentFile().mkdirs();
        // A three-byte file already sits in the phone's video folder under the card file's name.
        Files.write(local.toPath(), new byte[]{1, 2, 3});
        DownLoadFileActivity files = open();
        DownLoadVideoFrag video = frag(files, DownLoadVideoFrag.class);
        assertTrue(texts(row(video, f[0])).contains(files.getString(R.string.alreadydownload)));
        // The row counts the existing phone file as downloaded, so its download button is hidden
        // from the start.
        assertEquals(View.GONE, row(video, f[0]).findViewById(R.id.download_btn_img).getVisibility());
        tap(files, R.id.title_bar_right);
        tap(files, R.id.title_bar_right);
        tap(files, R.id.batchDownload_btn);
        confirm();
        assertTrue(Screens.waitFor(() -> new File(FileUtil.VIDEO_FILE_PATH, f[1]).exists()));
        // The batch fetches only f[1]: the local file keeps its three bytes and the camera never
        // receives a request for f[0]'s card path.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(local.toPath()));
        assertFalse(Hosts.camera.requests.contains("/CARDV/MOVIE/" + f[0]));
        row(video, f[0]).performClick();
        Intent play = Shadows.shadowOf(files).getNextStartedActivity();
        assertEquals(PlayBackActivity.class.getName(), play.getComponent().getClassName());
        // A downloaded row plays locally: the tap starts PlayBackActivity with the phone path in
        // the "vedioPath" extra.
        assertEquals(local.getPath(), play.getStringExtra("vedioPath"));
    }

    /** Empties the card and the phone's folders, then puts videos, one photo and one locked video on the card. */
    private String[] card(String mode, int videos) throws Exception
    {
        camera(mode);
        // These reset values form the baseline that tests compare against. Recording is false, so
        // a later true proves the screen restarted it. workMode 1 and the missing "Playback" value
        // show whether the screen switched modes.
        Hosts.camera.recording = false;
        Hosts.camera.identify = "VIPER_C3625";
        Utils.g_deviceModel = 0;
        Hosts.camera.workMode = 1;
        Hosts.camera.values.remove("Playback");
        wipe(new File(Hosts.camera.sd, "CARDV"));
        for (String dir : new String[]{FileUtil.VIDEO_FILE_PATH, FileUtil.IMAGE_FILE_PATH, FileUtil.LOCAL_FILE_PATH})
            wipe(new File(dir));
        // Returns videos + 2 names. For example, videos = 2 gives MOVIE, MOVIE, PHOTO, MOVIE/RO,
        // with the photo at index videos and the locked video last.
        String[] names = new String[videos + 2];
        Random random = new Random();
        for (int i = 0; i < names.length; i++)
        {
            String dir = i < videos ? "MOVIE" : i == videos ? "PHOTO" : "MOVIE/RO";
            // The counter is added to 100000 and padded to six digits; for example, seq becoming 7
            // gives 100007 in the name.
            names[i] = String.format("2024_0811_%06d_F.%s", 100000 + ++seq, dir.equals("PHOTO") ? "JPG" : "MP4");
            // Between 150000 and 150999 random bytes, so files differ in content and size and byte
            // comparisons catch a mix-up.
            byte[] data = new byte[150000 + random.nextInt(1000)];
            random.nextBytes(data);
            File file = new File(Hosts.camera.sd, "CARDV/" + dir + "/" + names[i]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data);
        }
        return names;
    }

    /** Switches a running camera stand-in's mode in place: a restart rebinds its ports, which other connections may hold by then. */
    private static void camera(String mode) throws IOException
    {
        if (Hosts.camera != null && Hosts.camera.isRunning())
            Hosts.camera.mode = mode;
        else
            Hosts.start(mode);
    }

    private static void wipe(File dir)
    {
        // listFiles gives null for a missing path or a plain file, which ends the recursion.
        // Contents are deleted depth-first, so each directory is empty before it is deleted, but
        // dir itself is kept.
        File[] list = dir.listFiles();
        if (list != null)
            for (File f : list)
            {
                wipe(f);
                f.delete();
            }
    }

    /** The camera-files screen as the main menu's tile opens it, once its lists are shown. */
    private DownLoadFileActivity open() throws Exception
    {
        return shown(controller().get());
    }

    private static ActivityController<DownLoadFileActivity> controller() throws Exception
    {
        // Opening through the menu tile and Screens.started(menu) reproduces the intent that the
        // tile sends.
        Activity menu = Screens.mainMenu();
        menu.findViewById(R.id.devFileView).performClick();
        // setup() runs the activity through create, start and resume, unlike the bare create() in
        // the back-before-load test.
        return Robolectric.buildActivity(DownLoadFileActivity.class, Screens.started(menu)).setup();
    }

    private static DownLoadFileActivity shown(DownLoadFileActivity files) throws Exception
    {
        // Waits for three tabs, a hidden loading dialog, and every list having laid out one child
        // per adapter item. row() and names() read laid-out children only, so they would otherwise
        // miss rows.
        assertTrue(Screens.waitFor(() -> files.getSupportFragmentManager().getFragments().size() == 3
                && !files.dialog.isShowing() && files.getSupportFragmentManager().getFragments().stream()
                .allMatch(f -> list(f).getChildCount() == list(f).getAdapter().getCount())));
        return files;
    }

    private static <T extends Fragment> T frag(DownLoadFileActivity files, Class<T> cls)
    {
        for (Fragment f : files.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f))
                return cls.cast(f);
        // Returns null when no attached fragment has this class.
        return null;
    }

    private static ListView list(Fragment f)
    {
        return f.getView().findViewById(R.id.downloadlistview);
    }

    private static File onCard(String name)
    {
        // Matches a name against the camera's file paths by suffix. A name not on the card, such
        // as one just deleted, falls back to a MOVIE path, so exists() reports false instead of
        // failing.
        for (String path : Hosts.camera.files())
            if (path.endsWith(name))
                return new File(Hosts.camera.sd, path);
        return new File(Hosts.camera.sd, "CARDV/MOVIE/" + name);
    }

    private static void idle()
    {
        // Runs the main looper's queued tasks, so the effects of a click are applied before the
        // next assertion.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view with this id, or the tab with this title. */
    private static void tap(Activity activity, int id)
    {
        View view = activity.findViewById(id);
        if (view == null)
        {
            ArrayList<View> found = new ArrayList<>();
            // If no view has this id, it is read as a string resource and the first view under the
            // tabs with that text is taped; get(0) throws when no tab matches.
            activity.findViewById(R.id.tabs).findViewsWithText(found, activity.getString(id), View.FIND_VIEWS_WITH_TEXT);
            view = found.get(0);
        }
        view.performClick();
        idle();
    }

    /** Confirms the dialog on top (the video tab's platform dialog has its action on the negative button). */
    private static void confirm()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails early when the latest dialog is not showing, instead of clicking a dialog that has
        // already gone.
        assertTrue(dialog.isShowing());
        if (dialog instanceof AlertDialog)
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        else
            dialog.findViewById(R.id.dialog_confirm).performClick();
        idle();
    }

    /** The row of this file. */
    private static View row(Fragment f, String name)
    {
        ListView list = list(f);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.file_name_text)).getText().toString().equals(name))
                return list.getChildAt(i);
        // Returns null when no laid-out row shows this name.
        return null;
    }

    private static List<String> texts(View view)
    {
        // Collects the view's texts into a fresh list through StartApp.texts.
        return StartApp.texts(view, new ArrayList<>());
    }

    /** The names of the rows shown. */
    private static List<String> names(Fragment f)
    {
        List<String> names = new ArrayList<>();
        ListView list = list(f);
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.file_name_text)).getText().toString());
        return names;
    }
}
