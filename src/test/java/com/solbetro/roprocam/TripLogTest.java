package com.solbetro.roprocam;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garretro.campalviper.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.solbetro.roprocam.activity.DeviceYoujiActivity;
import com.solbetro.roprocam.activity.DeviceYoujiDetailActivity;
import com.solbetro.roprocam.start.Hosts;
import com.solbetro.roprocam.util.CoordinateUtil;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.vo.YouJiItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TripLogTest
{
    /**
     * The camera and its SD folder outlive each test, so card() with no arguments leaves the GPS
     * folder empty for the next one.
     */
    @After
    public void clearCard() throws Exception
    {
        if (Hosts.camera != null)
            card();
    }

    @Test
    public void tripLogDownloadsTheCameraGpsFilesAndListsEachTripWithTotals() throws Exception
    {
        Hosts.start("nvt");
        // A phone file with no copy on the card is expected to be removed when the log syncs.
        File stale = phoneFile("2024_0401_070000.RAW", drive("010424", 7 * 3600, 10));
        card("2024_0501_080000.RAW", drive("010524", 8 * 3600, 10), "2024_0502_173000.RAW", drive("020524", 17 * 3600 + 1800, 20));
        Activity youji = openTripLog();
        assertFalse(stale.exists());
        assertEquals(Arrays.asList("2024_0501_080000.RAW", "2024_0502_173000.RAW"), phoneFiles());
        // Totals trace as 10 + 20 = 30 minutes and 30 × 0.5 × 1855.32 m = 27.83 km; 27.83 km over
        // half an hour is 55.66 km/h.
        assertEquals("30.0min", text(youji, R.id.total_drive_time));
        assertEquals("27.83KM", text(youji, R.id.total_drive_length));
        assertEquals("55.66KM/h", text(youji, R.id.total_drive_speed));
        View row = row(youji, "2024_0502_173000");
        assertEquals("20min", text(row, R.id.driveTime));
        assertEquals("18.55KM", text(row, R.id.driveLength));
        // The row speed is 18.55 km over 20 minutes, shown with one decimal: 55.66 becomes 55.7.
        assertEquals("55.7KM/h", text(row, R.id.driveSpeed));
        GoogleMap map = map(((MapView) row.findViewById(R.id.list_item_map_view_mapview))::getMapAsync);
        // A drive of N minutes holds N + 1 fixes, so 20 minutes give 21 polyline points; the two
        // markers are expected at the ends.
        assertEquals(21, map.polylines.get(0).getPoints().size());
        assertEquals(2, map.markers.size());
    }

    @Test
    public void tappingATripsMapOpensItsDetail() throws Exception
    {
        Hosts.start("nvt");
        card("2024_0501_080000.RAW", drive("010524", 8 * 3600, 10));
        Activity youji = openTripLog();
        row(youji, "2024_0501_080000").findViewById(R.id.list_item_map_view_mapview).performClick();
        Intent next = Screens.started(youji);
        assertEquals(DeviceYoujiDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = Screens.open(DeviceYoujiDetailActivity.class, next);
        List<String> texts = Screens.texts(detail);
        // Fix times are UTC, and the page shows them in the JVM's default zone, so the expected
        // strings are formatted the same way.
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The detail figures: 10min, 9.28KM, 55.7KM/h average, 64.8KM/h top (35 knots × 1.852),
        // heights 50m and 150m, duration 00:10:00.
        for (String s : new String[]{"2024_0501_080000", "10min", "9.28KM", "55.7KM/h", "64.8KM/h", "50m", "150m", "00:10:00",
                local.format(Date.from(Instant.parse("2024-05-01T08:00:00Z"))), local.format(Date.from(Instant.parse("2024-05-01T08:10:00Z")))})
            assertTrue(s + " in " + texts, texts.contains(s));
        GoogleMap map = map(((MapFragment) detail.getFragmentManager().findFragmentById(R.id.map))::getMapAsync);
        assertEquals(11, map.polylines.get(0).getPoints().size());
        assertEquals(0, map.markers.get(0).getPosition().longitude, 1e-9);
        // The end marker sits at 10 × 0.5 = 5 arc-minutes, which is 5/60 of a degree east.
        assertEquals(5.0 / 60, map.markers.get(1).getPosition().longitude, 1e-9);
        assertEquals(5.0 / 60, map.cameraUpdates.get(0).bounds.northeast.longitude, 1e-9);
    }

    @Test
    public void aRowReusedWhileScrollingDrawsAndOpensOnlyItsOwnTrip() throws Exception
    {
        // Mode "none" stops the camera, so only the files already in the phone folder are listed.
        Hosts.start("none");
        // phoneFile empties the folder first, so day 1 is written through it and days 2 to 8 are
        // added directly; day N drives N minutes.
        phoneFile("2024_0501_080000.RAW", drive("010524", 8 * 3600, 10));
        for (int day = 2; day <= 8; day++)
            Files.write(new File(FileUtil.TRADE_GPS_PATH, "2024_050" + day + "_080000.RAW").toPath(),
                    drive("0" + day + "0524", 8 * 3600, day).getBytes(StandardCharsets.US_ASCII));
        Activity youji = openTripLog();
        RecyclerView list = youji.findViewById(R.id.recyclerview_list);
        assertTrue(Screens.waitFor(() -> list.getChildCount() > 0));
        // Scrolling 40 × 100 px makes the RecyclerView rebind reused rows to other trips before
        // they are checked.
        for (int i = 0; i < 40; i++)
            list.scrollBy(0, 100);
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View row = list.getChildAt(i);
            MapView view = row.findViewById(R.id.list_item_map_view_mapview);
            GoogleMap map = map(view::getMapAsync);
            int minutes = Integer.parseInt(text(row, R.id.driveTime).replace("min", ""));
            assertEquals(1, map.polylines.size());
            // Each reused row must draw exactly one line with minutes + 1 points, and a tap must
            // select its own trip, matched by date + ".RAW".
            assertEquals(minutes + 1, map.polylines.get(0).getPoints().size());
            view.performClick();
            assertEquals(text(row, R.id.dateText) + ".RAW", DeviceYoujiDetailActivity.item.getDate());
        }
    }

    @Test
    public void withoutACameraTheTripsAlreadyDownloadedAreListed() throws Exception
    {
        Hosts.start("none");
        phoneFile("2024_0501_080000.RAW", drive("010524", 8 * 3600, 10));
        Activity youji = openTripLog();
        assertEquals("10.0min", text(youji, R.id.total_drive_time));
        assertEquals("9.28KM", text(row(youji, "2024_0501_080000"), R.id.driveLength));
        assertEquals(Arrays.asList("2024_0501_080000.RAW"), phoneFiles());
    }

    /** Along the equator one minute of longitude is 1855.32 m; here the drive goes west, $GPRMC before $GPGGA. */
    @Test
    public void lengthTimeSpeedAndHeightsComeFromTheFixes() throws Exception
    {
        // Switches the fixes to west longitude and puts $GPRMC before $GPGGA in each minute, so
        // the parser must not depend on hemisphere or sentence order.
        String west = drive("010524", 8 * 3600, 10).replace(",E,", ",W,").replaceAll("(\\$GPGGA.*\r\n)(\\$GPRMC.*\r\n)", "$2$1");
        // A void ($GPRMC status V) fix at 07:59 and a line that is not NMEA come first; the
        // expectations show both are skipped, since the trip still starts at 08:00.
        File f = phoneFile("t.RAW", "$GPRMC,075900.000,V,,,,,,,010524,,,N\r\ngarbage\r\n" + west);
        List<YouJiItem> trips = CoordinateUtil.getPointsFormFileYouji(f, "t.RAW");
        assertEquals(1, trips.size());
        YouJiItem trip = trips.get(0);
        assertEquals("t.RAW", trip.getDate());
        assertEquals(10, trip.getDrive_time());
        assertEquals(9.28f, trip.getDrive_length(), 0);
        assertEquals(55.7f, trip.getDrive_speed(), 0);
        assertEquals(64.8f, trip.getFastestSpeed(), 0);
        // The heights rise 100, 110 … 150 over minutes 0 to 5 and fall back to 100 by minute 10,
        // hence 50 and 150.
        assertEquals(50, trip.getTotalHb());
        assertEquals(150, trip.getMostHighHb());
        assertEquals(11, trip.getLineDetail().getPoints().size());
        // Point 10 is 5 arc-minutes west, −5/60 of a degree.
        assertEquals(-5.0 / 60, trip.getLineDetail().getPoints().get(10).longitude, 1e-9);
        SimpleDateFormat local = new SimpleDateFormat("'T'yyyyMMddHHmmss", Locale.US);
        assertTrue(trip.getStartTime().startsWith(local.format(Date.from(Instant.parse("2024-05-01T08:00:00Z")))));
        assertTrue(trip.getEndTime().startsWith(local.format(Date.from(Instant.parse("2024-05-01T08:10:00Z")))));
    }

    @Test
    public void aPauseOfMoreThanFiveMinutesStartsANewTrip() throws Exception
    {
        // The fixes run 08:00–08:10, 08:14–08:24 and 08:30–08:35: the 4-minute gap keeps the first
        // two in one 24-minute trip, and the 6-minute gap starts a second trip of 5 minutes.
        File f = phoneFile("t.RAW", drive("010524", 8 * 3600, 10) + drive("010524", 8 * 3600 + 14 * 60, 10)
                + drive("010524", 8 * 3600 + 30 * 60, 5));
        List<YouJiItem> trips = CoordinateUtil.getPointsFormFileYouji(f, "t.RAW");
        assertEquals(2, trips.size());
        assertEquals(24, trips.get(0).getDrive_time());
        assertEquals(5, trips.get(1).getDrive_time());
    }

    @Test
    public void aFileWithNoFixGivesNoTripAndZeroTotals() throws Exception
    {
        Hosts.start("none");
        // GGA fix quality 0 and RMC status V: neither sentence carries a fix.
        File f = phoneFile("2024_0501_080000.RAW", "$GPGGA,080000.000,,,,,0,00,,,M,,M,,\r\n$GPRMC,080000.000,V,,,,,,,010524,,,N\r\n");
        assertTrue(CoordinateUtil.getPointsFormFileYouji(f, f.getName()).isEmpty());
        Activity youji = openTripLog();
        assertEquals("0.0min", text(youji, R.id.total_drive_time));
        assertEquals("0KM/h", text(youji, R.id.total_drive_speed));
        assertEquals(0, ((RecyclerView) youji.findViewById(R.id.recyclerview_list)).getAdapter().getItemCount());
    }

    /** A drive east along the equator, one fix a minute ($GPGGA before $GPRMC), 30 knots (35 in minute 3), climbing to 150 m and back. */
    private static String drive(String ddmmyy, int start, int minutes)
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i <= minutes; i++)
        {
            int s = start + 60 * i;
            // hms is the NMEA hhmmss.sss time; for example, start 8 * 3600 with i = 2 gives
            // "080200.000".
            String hms = String.format(Locale.US, "%02d%02d%02d.000", s / 3600, s / 60 % 60, s % 60);
            // Zero degrees, then 0.5 × i arc-minutes: i = 3 gives "00001.5000", which is 000
            // degrees and 01.5000 minutes.
            String lon = String.format(Locale.US, "%03d%07.4f", 0, 0.5 * i);
            b.append("$GPGGA,").append(hms).append(",0000.0000,N,").append(lon).append(",E,1,08,0.9,")
                    .append(i <= 5 ? 100 + 10 * i : Math.max(100, 150 - 10 * (i - 5))).append(",M,0.0,M,,\r\n");
            b.append("$GPRMC,").append(hms).append(",A,0000.0000,N,").append(lon).append(",E,").append(i == 3 ? "35.0" : "30.0")
                    .append(",90.0,").append(ddmmyy).append(",,,A\r\n");
        }
        return b.toString();
    }

    private static File phoneFile(String name, String content) throws Exception
    {
        File dir = new File(FileUtil.TRADE_GPS_PATH);
        dir.mkdirs();
        // Clears the phone's GPS folder so each test sees only the file written here.
        for (File f : dir.listFiles())
            f.delete();
        File f = new File(dir, name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.US_ASCII));
        return f;
    }

    /** Puts these files (name, content, ...) alone in the camera's GPS folder. */
    private static void card(String... files) throws Exception
    {
        File gps = new File(Hosts.camera.sd, "CARDV/GPS");
        gps.mkdirs();
        for (File f : gps.listFiles())
            f.delete();
        // files alternates name and content, so i steps by two.
        for (int i = 0; i < files.length; i += 2)
            Files.write(new File(gps, files[i]).toPath(), files[i + 1].getBytes(StandardCharsets.US_ASCII));
    }

    private static List<String> phoneFiles()
    {
        List<String> names = new ArrayList<>(Arrays.asList(new File(FileUtil.TRADE_GPS_PATH).list()));
        // Sorting by natural order makes the list comparison independent of the order the file
        // system returns.
        names.sort(null);
        return names;
    }

    private static Activity openTripLog() throws Exception
    {
        Activity menu = Screens.mainMenu();
        menu.findViewById(R.id.youjiView).performClick();
        Intent next = Screens.started(menu);
        assertEquals(DeviceYoujiActivity.class.getName(), next.getComponent().getClassName());
        Activity youji = Screens.open(DeviceYoujiActivity.class, next);
        // The trip list is filled in the background; the adapter is set once loading ends, so the
        // wait is for that.
        assertTrue(Screens.waitFor(() -> ((RecyclerView) youji.findViewById(R.id.recyclerview_list)).getAdapter() != null));
        return youji;
    }

    private static View row(Activity youji, String date) throws Exception
    {
        RecyclerView list = youji.findViewById(R.id.recyclerview_list);
        View[] row = new View[1];
        // Rows bind asynchronously, so this polls until a visible row's dateText matches; a row's
        // date is the file name without ".RAW".
        assertTrue(Screens.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (date.equals(text(list.getChildAt(i), R.id.dateText)))
                    row[0] = list.getChildAt(i);
            return row[0] != null;
        }));
        return row[0];
    }

    /**
     * Takes a getMapAsync method reference, receives the map through a one-slot array (the lambda
     * cannot assign a local), and waits until the callback has run.
     */
    private static GoogleMap map(Consumer<OnMapReadyCallback> async) throws Exception
    {
        GoogleMap[] map = new GoogleMap[1];
        async.accept(m -> map[0] = m);
        assertTrue(Screens.waitFor(() -> map[0] != null));
        return map[0];
    }

    private static String text(Activity a, int id)
    {
        // Searches from the decor view so that views anywhere in the window are found.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id)
    {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
