/*
 * Exercises the local album end to end under Robolectric. Each test writes small files into the
 * FileUtil folders and opens LocalFileActivity from the main menu. It then drives the three tabs,
 * select mode, the photo pager and the two video players, checking screens, dialogs, toasts,
 * started intents, preferences and the files left on disk. setUp clears state that outlives a test
 * (FileProvider's root cache and two static fields of LocalFileActivity) and installs the media
 * info provider. The helpers locate tab fragments by their pager tag, read rows and cells from
 * nested RecyclerViews, press dialog buttons and pump the main looper. The album's controller is
 * kept in a field so tests can pause, resume or recreate it.
 */
package com.solbetro.roprocam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garretro.campalviper.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.solbetro.roprocam.activity.ImagePagerActivity;
import com.solbetro.roprocam.activity.LocalFileActivity;
import com.solbetro.roprocam.activity.PlayBackActivity;
import com.solbetro.roprocam.activity.PlayBackActivity_H;
import com.solbetro.roprocam.fragment.AlbumFileFrag;
import com.solbetro.roprocam.fragment.MyJzvdStd;
import com.solbetro.roprocam.start.Hosts;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.TableFileTypeUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.vo.AlbumDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.jzvd.Jzvd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Runs on Robolectric, so activities, dialogs, toasts and the main looper are simulated in the JVM
 * and advanced by hand through idle and run.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest
{
    /**
     * Shared by several tests; its name places it in the 20240811 group that the asserts expect.
     */
    private static final String VIDEO = "2024_0811_101500_F.MP4";
    /** Three one-second fixes, as the camera's GPS file beside a video holds them. */
    private static final String GPS = "$GPRMC,101500.00,A,3150.0000,N,11720.0000,E,10.0,0.0,110824,,,A*00\n"
            + "$GPRMC,101501.00,A,3150.0100,N,11720.0100,E,10.0,0.0,110824,,,A*00\n"
            + "$GPRMC,101502.00,A,3150.0200,N,11720.0200,E,10.0,0.0,110824,,,A*00\n";

    /**
     * Set by openAlbum; tests use it to pause, resume or recreate the album and so trigger its
     * rescans.
     */
    private ActivityController<LocalFileActivity> album;

    @Before
    public void setUp() throws Exception
    {
        // FileProvider keeps the roots it read, and every test has other folders (empty ones: the album needs no camera).
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, hence setAccessible; the clear happens once per test, before
        // anything opens a share URI.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Hosts.start("none");
        // Both fields are static on LocalFileActivity and would otherwise carry a selection or a
        // pending rescan into the next test.
        LocalFileActivity.selectedImgPaths.clear();
        LocalFileActivity.localImgUpdate = false;
        // The decoder's stand-in: any file is a 10 s video whose first frame shows 0.1 s after it starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // 10000 is the duration in ms and 0 the preparation delay, so prepare completes at
            // once.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
            info.scheduleEventAtOffset(100, (mp, shadow) -> shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0));
            return info;
        });
    }

    @Test
    public void albumListsVideosPhotosAndLockedFilesByDate() throws Exception
    {
        place(FileUtil.VIDEO_FILE_PATH, "2024_0810_090000_F.MP4");
        place(FileUtil.VIDEO_FILE_PATH, VIDEO);
        place(FileUtil.VIDEO_FILE_PATH, "2024_0811_102000_R.MP4");
        // A leftover .temp download: it never shows as a cell, and the last assert checks that the
        // album removes it while loading.
        File partial = place(FileUtil.VIDEO_FILE_PATH, "2024_0811_103000_F.MP4.temp");
        place(FileUtil.IMAGE_FILE_PATH, "2024_0811_101600_F.JPG");
        // LOCAL_FILE_PATH feeds the third tab, as the 20240812 row there shows.
        place(FileUtil.LOCAL_FILE_PATH, "2024_0812_080000_F.MP4");
        LocalFileActivity a = openAlbum();
        List<String> tabs = Screens.texts(a);
        assertTrue(tabs.containsAll(Arrays.asList(a.getString(R.string.video_library), a.getString(R.string.image_library),
                a.getString(R.string.lock_library))));
        // Tab 0 lists VIDEO_FILE_PATH, tab 1 IMAGE_FILE_PATH and tab 2 LOCAL_FILE_PATH; rows run
        // newest first.
        assertEquals(Arrays.asList("20240811", "20240810"), dates(rows(a, 0)));
        assertEquals(2, grid(rows(a, 0), 0).getChildCount());
        // Each placed file holds the 10 bytes of "video data", and 10 / 1024 is 0.0098, shown as
        // "0.01KB"; cell (1, 0) is the only file of the older row.
        assertEquals("0.01KB", ((TextView) cell(rows(a, 0), 1, 0).findViewById(R.id.album_date)).getText().toString());
        assertEquals(Arrays.asList("20240811"), dates(rows(a, 1)));
        assertEquals(Arrays.asList("20240812"), dates(rows(a, 2)));
        assertFalse(partial.exists());
    }

    @Test
    public void aPhotoOpensInThePagerWhichPagesAndDeletes() throws Exception
    {
        place(FileUtil.IMAGE_FILE_PATH, "2024_0811_101600_F.JPG");
        place(FileUtil.IMAGE_FILE_PATH, "2024_0811_101700_F.JPG");
        LocalFileActivity a = openAlbum();
        tab(a, 1);
        cell(rows(a, 1), 0, 0).performClick();
        Intent open = Screens.started(a);
        assertEquals(ImagePagerActivity.class.getName(), open.getComponent().getClassName());
        String[] photos = open.getStringArrayExtra("dataArray");
        ImagePagerActivity pager = Screens.open(ImagePagerActivity.class, open);
        TextView index = pager.findViewById(R.id.image_pager_index);
        // The index reads position/count, counting from 1.
        assertEquals("1/2", index.getText().toString());
        ((ViewPager) pager.findViewById(R.id.image_pager)).setCurrentItem(1);
        assertEquals("2/2", index.getText().toString());
        pager.findViewById(R.id.image_pager_delete).performClick();
        // The confirm dialog's negative button performs the delete, as the file checks after it
        // show.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1/1", index.getText().toString());
        // The pager's array holds file URIs, so Uri.getPath gives the file on disk; only the
        // second photo, the one shown, is gone.
        assertFalse(new File(Uri.parse(photos[1]).getPath()).exists());
        assertTrue(new File(Uri.parse(photos[0]).getPath()).exists());
        // Pausing and resuming the album makes it rescan, so the image tab drops to one cell.
        album.pause().resume();
        assertTrue(Screens.waitFor(() -> grid(rows(a, 1), 0).getChildCount() == 1));
    }

    @Test
    public void aVideoPlaysWithItsGpsTrackAndIsSnappedSharedAndDeleted() throws Exception
    {
        place(FileUtil.VIDEO_FILE_PATH, VIDEO);
        place(FileUtil.VIDEO_FILE_PATH, "2024_0811_101501_F.MP4");
        // Each video has a GPS text file with the same base name, holding the three fixes.
        place(FileUtil.GPS_FILE_PATH, "2024_0811_101500_F.txt", GPS);
        place(FileUtil.GPS_FILE_PATH, "2024_0811_101501_F.txt", GPS);
        LocalFileActivity a = openAlbum();
        // The album picks PlayBackActivity for an ordinary video; play() fails if a different
        // player opens.
        PlayBackActivity player = play(a, PlayBackActivity.class);
        File video = new File(player.getIntent().getStringExtra("vedioPath"));
        GoogleMap map = map(player);
        // Three fixes give three track points; markers 0 and 1 carry the start and end icons, and
        // marker 2 moves along with playback.
        assertEquals(3, map.polylines.get(0).getPoints().size());
        assertEquals(R.mipmap.map_start_icon, map.markers.get(0).icon.resourceId);
        // 3150.0000 is degrees and minutes as NMEA writes them: 31 + 50/60 = 31.8333, and the last
        // fix, 3150.0200, gives 31.83367.
        assertEquals(31.8333, map.markers.get(0).getPosition().latitude, 1e-4);
        assertEquals(R.mipmap.map_end_icon, map.markers.get(1).icon.resourceId);
        assertEquals(31.8337, map.markers.get(1).getPosition().latitude, 1e-4);
        // Advances playback by up to 25 s of looper time, in 250 ms steps, until marker 2 holds
        // the very LatLng object of the last point, hence ==.
        assertTrue(run(2500, () -> map.markers.get(2).getPosition() == map.polylines.get(0).getPoints().get(2)));

        player.findViewById(R.id.captureImg).performClick();
        // Capture writes one frame into the image folder, and the album's static flag then asks
        // for an image rescan.
        assertTrue(Screens.waitFor(() -> new File(FileUtil.IMAGE_FILE_PATH).list().length == 1));
        assertTrue(Screens.waitFor(() -> LocalFileActivity.localImgUpdate));
        assertEquals(player.getString(R.string.photosaved), ShadowToast.getTextOfLatestToast());

        player.findViewById(R.id.shareImg).performClick();
        // Share starts a chooser whose EXTRA_INTENT is the actual ACTION_SEND intent.
        Intent share = Shadows.shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.garretro.campalviper.fileprovider", uri.getAuthority());
        // Opening the content URI and matching its size to the video's length shows that the
        // provider maps it to that file.
        assertEquals(video.length(), player.getContentResolver().openFileDescriptor(uri, "r").getStatSize());

        player.findViewById(R.id.deleteImg).performClick();
        button(DialogInterface.BUTTON_NEGATIVE);
        // Deleting the video closes the player.
        assertTrue(player.isFinishing());
        assertFalse(video.exists());
        album.pause().resume();
        // After the rescan, the newest video row keeps one video and the image tab shows the one
        // captured photo.
        assertTrue(Screens.waitFor(() -> grid(rows(a, 0), 0).getChildCount() == 1 && rows(a, 1).getChildCount() == 1));
    }

    @Test
    public void selectModeSelectsByDateAndAllThenSharesAndDeletes() throws Exception
    {
        File first = place(FileUtil.IMAGE_FILE_PATH, "2024_0810_090000_F.JPG");
        place(FileUtil.IMAGE_FILE_PATH, "2024_0811_101600_F.JPG");
        place(FileUtil.IMAGE_FILE_PATH, "2024_0811_101700_F.JPG");
        LocalFileActivity a = openAlbum();
        tab(a, 1);
        // The first press of the right title button enters select mode; later presses in select
        // mode select all or clear all.
        a.findViewById(R.id.title_bar_right).performClick();
        idle();
        // Each row's choice button selects that date's files; the first row holds two of the three
        // photos, hence 2/3.
        rows(a, 1).getChildAt(0).findViewById(R.id.hw_my_album_choice_btn).performClick();
        idle();
        assertEquals("2/3", title(a, R.id.title_bar_title));
        // the screen turning off and on keeps the selection and deletes nothing
        album.pause().resume();
        assertEquals(3, new File(FileUtil.IMAGE_FILE_PATH).list().length);
        // Sharing the two photos sends one ACTION_SEND_MULTIPLE intent and leaves select mode,
        // which restores the album's title.
        a.findViewById(R.id.batchDownload_btn).performClick();
        idle();
        Intent share = Shadows.shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(a.getString(R.string.main_menu_localfile), title(a, R.id.title_bar_title));

        a.findViewById(R.id.title_bar_right).performClick();
        idle();
        // Re-entering select mode starts with nothing chosen, so the row button reads select
        // again.
        assertEquals(a.getString(R.string.select), title(rows(a, 1).getChildAt(0), R.id.hw_my_album_choice_btn));
        a.findViewById(R.id.title_bar_right).performClick();
        idle();
        assertEquals("3/3", title(a, R.id.title_bar_title));
        assertEquals(a.getString(R.string.cancel_select), title(a, R.id.title_bar_right));
        a.findViewById(R.id.batchDelete_btn).performClick();
        idle();
        // Confirming deletes all three photos, including the older row's, and empties the tab.
        button(DialogInterface.BUTTON_NEGATIVE);
        idle();
        assertFalse(first.exists());
        assertEquals(0, new File(FileUtil.IMAGE_FILE_PATH).list().length);
        assertEquals(0, rows(a, 1).getChildCount());
    }

    @Test
    public void selectingEveryDateOneByOneSetsSelectAllWhateverTheOrder() throws Exception
    {
        place(FileUtil.VIDEO_FILE_PATH, "2024_0810_090000_F.MP4");
        place(FileUtil.VIDEO_FILE_PATH, VIDEO);
        place(FileUtil.IMAGE_FILE_PATH, "2024_0810_090000_F.JPG");
        place(FileUtil.IMAGE_FILE_PATH, "2024_0811_101600_F.JPG");
        LocalFileActivity a = openAlbum();
        for (int tab : new int[]{0, 1})
        {
            tab(a, tab);
            a.findViewById(R.id.title_bar_right).performClick();
            idle();
            // Selects row 0, clears it, selects row 1, then row 0 again, so the set is completed
            // by a row other than the last one.
            for (int row : new int[]{0, 0, 1, 0})
            {
                rows(a, tab).getChildAt(row).findViewById(R.id.hw_my_album_choice_btn).performClick();
                idle();
            }
            assertTrue(a.is_select_all);
            // The left title button leaves select mode before the next tab.
            a.findViewById(R.id.title_bar_left).performClick();
            idle();
        }
    }

    @Test
    public void aRecreatedAlbumListsItsFilesAndSelectsThem() throws Exception
    {
        place(FileUtil.VIDEO_FILE_PATH, VIDEO);
        openAlbum();
        // recreate() builds a new activity instance, so the list must load again before it is
        // tapped.
        LocalFileActivity a = album.recreate().get();
        assertTrue(Screens.waitFor(() -> rows(a, 0) != null && rows(a, 0).getChildCount() == 1));
        a.findViewById(R.id.title_bar_right).performClick();
        idle();
        rows(a, 0).getChildAt(0).findViewById(R.id.hw_my_album_choice_btn).performClick();
        idle();
        assertEquals("1/1", title(a, R.id.title_bar_title));
    }

    @Test
    public void videosAreSharedOneAtATime() throws Exception
    {
        place(FileUtil.LOCAL_FILE_PATH, VIDEO);
        place(FileUtil.LOCAL_FILE_PATH, "2024_0811_101501_R.MP4");
        LocalFileActivity a = openAlbum();
        tab(a, 2);
        a.findViewById(R.id.title_bar_right).performClick();
        idle();
        a.findViewById(R.id.title_bar_right).performClick();
        idle();
        assertEquals("2/2", title(a, R.id.title_bar_title));
        a.findViewById(R.id.batchDownload_btn).performClick();
        idle();
        // Sharing with both videos selected shows the video_share toast.
        assertEquals(a.getString(R.string.video_share), ShadowToast.getTextOfLatestToast());
        // A third press clears the selection but stays in select mode, so tapping a cell selects
        // it instead of opening it.
        a.findViewById(R.id.title_bar_right).performClick();
        idle();
        cell(rows(a, 2), 0, 1).performClick();
        idle();
        assertEquals("1/2", title(a, R.id.title_bar_title));
        a.findViewById(R.id.batchDownload_btn).performClick();
        idle();
        Intent share = Shadows.shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.garretro.campalviper.fileprovider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void progressBeforeTheMapIsReadyLeavesTheTrackMarkerAtTheStart() throws Exception
    {
        place(FileUtil.VIDEO_FILE_PATH, VIDEO);
        place(FileUtil.GPS_FILE_PATH, "2024_0811_101500_F.txt", GPS);
        LocalFileActivity a = openAlbum();
        cell(rows(a, 0), 0, 0).performClick();
        // Only create() runs, without start or resume, before onProgress is called.
        PlayBackActivity player = Robolectric.buildActivity(PlayBackActivity.class, Screens.started(a)).create().get();
        player.onProgress(20, 2000, 10000);
        GoogleMap map = map(player);
        // assertSame shows the marker sits on the first track point object itself.
        assertSame(map.polylines.get(0).getPoints().get(0), map.markers.get(2).getPosition());
    }

    @Test
    public void aPhotoRescanChangesTheImageTabOnTheMainThreadOnly() throws Exception
    {
        place(FileUtil.IMAGE_FILE_PATH, "2024_0811_101600_F.JPG");
        LocalFileActivity a = openAlbum();
        MainThreadList shown = new MainThreadList();
        // Swapping MainThreadList into both the activity and the image-tab fragment lets every add
        // and clear on the shown list be checked. The fragment tag follows FragmentPagerAdapter's
        // android:switcher:<pager id>:<position> form.
        Field list = LocalFileActivity.class.getDeclaredField("imageList");
        list.setAccessible(true);
        shown.addAll((List<AlbumDate>) list.get(a));
        list.set(a, shown);
        ((AlbumFileFrag) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpage + ":1")).albumDates = shown;
        place(FileUtil.IMAGE_FILE_PATH, "2024_0811_101700_F.JPG");
        // Setting the static flag and then resuming is what asks the album to rescan photos.
        LocalFileActivity.localImgUpdate = true;
        album.pause().resume();
        assertTrue(Screens.waitFor(() -> grid(rows(a, 1), 0).getChildCount() == 2));
        assertFalse(shown.offMain);
    }

    /** A list that notes a change made off the main thread. */
    private static class MainThreadList extends ArrayList<AlbumDate>
    {
        /**
         * volatile because a background thread may write the flag while the test thread reads it.
         */
        volatile boolean offMain;

        @Override
        public boolean add(AlbumDate date)
        {
            // |= keeps the flag set once any change has happened off the main thread.
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            return super.add(date);
        }

        @Override
        public void clear()
        {
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            super.clear();
        }
    }

    @Test
    public void withoutAGpsFileTheMapStaysEmptyAndPlaybackRuns() throws Exception
    {
        place(FileUtil.VIDEO_FILE_PATH, VIDEO);
        PlayBackActivity player = play(openAlbum(), PlayBackActivity.class);
        GoogleMap map = map(player);
        assertTrue(map.polylines.isEmpty());
        assertTrue(map.markers.isEmpty());
        // The map view stays visible even with no track to draw.
        assertEquals(View.VISIBLE, player.findViewById(R.id.map).getVisibility());
    }

    @Test
    public void anEmptyAlbumSelectsNothingToShareOrDelete() throws Exception
    {
        LocalFileActivity a = openAlbum();
        assertEquals(0, rows(a, 0).getChildCount());
        a.findViewById(R.id.title_bar_right).performClick();
        idle();
        a.findViewById(R.id.batchDownload_btn).performClick();
        idle();
        // Sharing with nothing selected shows unselect_file.
        assertEquals(a.getString(R.string.unselect_file), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.title_bar_right).performClick();
        a.findViewById(R.id.batchDelete_btn).performClick();
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void thePlayerChoiceCyclesAndIsKeptInPreferences() throws Exception
    {
        place(FileUtil.VIDEO_FILE_PATH, VIDEO);
        LocalFileActivity a = openAlbum();
        // The preference is set before opening, so the player starts with the ijk backend.
        Utils.setValueToPrefrence(a, Utils.lastMediaTypePrefence, PlayBackActivity.JZMediaType_ijk);
        PlayBackActivity player = play(a, PlayBackActivity.class);
        assertEquals("com.solbetro.roprocam.fragment.CustomMedia.JZMediaIjk",
                ((MyJzvdStd) player.findViewById(R.id.jz_video)).mediaInterfaceClass.getName());
        String[] kept = new String[3];
        for (int i = 0; i < 3; i++)
        {
            player.findViewById(R.id.title_bar_right).performClick();
            // Each press of the right title button asks to switch player; the negative button
            // confirms, and the new choice is written to preferences.
            button(DialogInterface.BUTTON_NEGATIVE);
            kept[i] = Utils.getValueFromPrefrence(player, Utils.lastMediaTypePrefence);
            if (i == 0)
                assertEquals(View.VISIBLE, player.findViewById(R.id.vlc_layout).getVisibility());
        }
        // After ijk the order is VLC, then system, then back to ijk.
        assertArrayEquals(new String[]{"JZMediaVLC", "JZMediaSystem", "JZMediaIjk"}, kept);
        Utils.setValueToPrefrence(a, Utils.lastMediaTypePrefence, PlayBackActivity.JZMediaType_vlc);
        PlayBackActivity next = open(a, PlayBackActivity.class);
        // With VLC chosen, the built-in player layout and the capture button are hidden.
        assertEquals(View.GONE, next.findViewById(R.id.jz_video_layout).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.captureImg).getVisibility());
    }

    @Test
    public void aVideoFromAnHdcCameraOpensTheOtherPlayer() throws Exception
    {
        place(FileUtil.VIDEO_FILE_PATH, VIDEO);
        // Recording VIDEO in TableFileTypeUtil under the HDC300 model string makes the album open
        // PlayBackActivity_H.
        new TableFileTypeUtil(RuntimeEnvironment.getApplication()).insert("HDC300V01_1.0", VIDEO);
        PlayBackActivity_H player = play(openAlbum(), PlayBackActivity_H.class);
        player.findViewById(R.id.shareImg).performClick();
        Intent share = Shadows.shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
    }

    private static File place(String dir, String name) throws IOException
    {
        // The default content "video data" is 10 bytes, which is what the size assert in the first
        // test reads.
        return place(dir, name, "video data");
    }

    private static File place(String dir, String name, String text) throws IOException
    {
        File f = new File(dir, name);
        // The FileUtil folders may not exist yet in a fresh test.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    private LocalFileActivity openAlbum() throws Exception
    {
        Activity menu = Screens.mainMenu();
        // Starts from the main menu's local file tile, so the album gets the intent the menu
        // builds.
        menu.findViewById(R.id.localFileView).performClick();
        album = Robolectric.buildActivity(LocalFileActivity.class, Screens.started(menu)).setup();
        LocalFileActivity a = album.get();
        // Waits until the third tab's list exists, that is, until all three tab fragments have
        // views.
        assertTrue(Screens.waitFor(() -> rows(a, 2) != null));
        idle();
        return a;
    }

    /** Taps the album's first video; the player the album picks opens and plays once its surface shows (the display's part). */
    private static <T extends Activity> T play(LocalFileActivity a, Class<T> cls) throws Exception
    {
        T player = open(a, cls);
        MyJzvdStd jz = player.findViewById(R.id.jz_video);
        SurfaceTexture surface = new SurfaceTexture(0);
        // The texture view gets a surface and its listener is called by hand; playback must then
        // start within 10 s of looper time.
        jz.textureView.setSurfaceTexture(surface);
        jz.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 640, 360);
        assertTrue(run(1000, () -> jz.state == Jzvd.STATE_PLAYING));
        return player;
    }

    private static <T extends Activity> T open(LocalFileActivity a, Class<T> cls) throws Exception
    {
        cell(rows(a, 0), 0, 0).performClick();
        Intent open = Screens.started(a);
        assertEquals(cls.getName(), open.getComponent().getClassName());
        return Screens.open(cls, open);
    }

    private static GoogleMap map(PlayBackActivity player) throws InterruptedException
    {
        // A one-element array lets the async callback hand the map out of the lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) player.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        assertTrue(Screens.waitFor(() -> map[0] != null));
        return map[0];
    }

    private static void tab(LocalFileActivity a, int i)
    {
        ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(i).performClick();
        idle();
    }

    private static RecyclerView rows(LocalFileActivity a, int tab)
    {
        AlbumFileFrag f = (AlbumFileFrag) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpage + ":" + tab);
        // Returns null until the fragment and its view exist, which lets callers poll with
        // waitFor.
        return f == null || f.view == null ? null : f.view.findViewById(R.id.recyclerview_list);
    }

    private static List<String> dates(RecyclerView rows)
    {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.album_list_text_date)).getText().toString());
        return out;
    }

    private static RecyclerView grid(RecyclerView rows, int row)
    {
        return rows.getChildAt(row).findViewById(R.id.recyclerview_list_item);
    }

    private static View cell(RecyclerView rows, int row, int i)
    {
        return grid(rows, row).getChildAt(i);
    }

    private static String title(Object view, int id)
    {
        // Accepts an Activity or a View, so the same helper reads the title bar and a row's
        // button.
        TextView text = view instanceof Activity ? ((Activity) view).findViewById(id) : ((View) view).findViewById(id);
        return text.getText().toString();
    }

    private static void button(int which)
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(which).performClick();
        idle();
    }

    /** Lets play time pass in steps of a tenth of ms until the condition holds (ten times ms at most). */
    private static boolean run(int ms, BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
        {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 10));
            // The 50 ms real sleep gives background threads time between looper steps; for
            // example, run(2500) moves 250 ms a step.
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    private static void idle()
    {
        // Runs every task now due on the main looper without moving its clock.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
