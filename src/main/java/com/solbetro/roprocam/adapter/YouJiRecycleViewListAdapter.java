/*
 * Binds a list of YouJiItem trips into rows that show date, time, distance and speed text above a
 * small Google map of the route. Each ViewHolder sets up its MapView once, at creation, and waits
 * for the map asynchronously. The bound item reaches onMapReady through the MapView's tag, so the
 * route is drawn by whichever runs later: onBindViewHolder if the map is already ready, or
 * onMapReady if it is not. setMapLocation draws the route, start and end markers, and fits the
 * camera. A map tap passes the item to DeviceYoujiDetailActivity through its static field and then
 * opens that activity.
 */
package com.solbetro.roprocam.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garretro.campalviper.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solbetro.roprocam.activity.DeviceYoujiDetailActivity;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.vo.YouJiItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YouJiRecycleViewListAdapter extends RecyclerView.Adapter<YouJiRecycleViewListAdapter.ViewHolder> {

    private ArrayList<YouJiItem> dates;
    private Activity mContext;
    /**
     * Ready maps keyed by trip start time. Entries are added only in onMapReady when the holder
     * already has a tagged item, and shareOnclick reads from here.
     */
    private HashMap<String,GoogleMap> googleMapMap = new HashMap<>();

    public YouJiRecycleViewListAdapter(ArrayList<YouJiItem> dates, Activity mContext) {
        super();
        this.dates = dates;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_youji_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        YouJiItem item = dates.get(position);
        // The date is shown with the ".RAW" suffix removed, so "trip1.RAW" is shown as "trip1".
        holder.dateText.setText(item.getDate().replace(".RAW", ""));
        // The minutes unit comes from a string resource and is appended straight after the number.
        holder.driveTime.setText(item.getDrive_time() + mContext.getResources().getString(R.string.min));
        holder.driveLength.setText(item.getDrive_length() + "KM");
        holder.driveSpeed.setText(item.getDrive_speed() + "KM/h");
        // The tag is the only way the item reaches onMapReady, so it must be set on every bind,
        // before the map check below.
        holder.mapView.setTag(item);
        // The map is null until onMapReady runs. In that case onMapReady draws the route instead
        // of this call. A ready map still holds the trip it showed before, so it is cleared and
        // its click opens this trip.
        if(holder.map!=null){
            holder.map.clear();
            holder.map.setOnMapClickListener(new mapOnclick(item));
            setMapLocation(holder.map,item);
        }
        // The share button is hidden on every row.
        holder.share_btm.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  implements OnMapReadyCallback{
        TextView dateText;
        TextView driveTime;
        TextView driveLength;
        TextView driveSpeed;
        ImageView share_btm;
        GoogleMap map;
        private MapView mapView;


        /**
         * Views are looked up once here and reused on every bind of this holder.
         */
        public ViewHolder(View v) {
            super(v);
            dateText = (TextView) v.findViewById(R.id.dateText);
            driveTime = (TextView) v.findViewById(R.id.driveTime);
            driveLength = (TextView) v.findViewById(R.id.driveLength);
            driveSpeed = (TextView) v.findViewById(R.id.driveSpeed);
            share_btm = (ImageView) v.findViewById(R.id.share_btm);
            mapView = (MapView) v.findViewById(R.id.list_item_map_view_mapview);
            // Setting up the map in the constructor means each holder asks for its map only once,
            // not on every bind.
            initializeMapView();
        }

        public void initializeMapView() {
            if (mapView != null) {
                // The MapView's lifecycle starts with no saved state, and getMapAsync later calls
                // back onMapReady on this holder.
                mapView.onCreate(null);
                mapView.getMapAsync(this);
            }
        }


        @Override
        public void onMapReady(GoogleMap map) {
            // The tag is null if the map becomes ready before the first bind. Nothing is drawn
            // then until the next bind, which also sets the click for its trip.
            YouJiItem item = (YouJiItem) mapView.getTag();
            // Maps are initialized before setMapLocation uses BitmapDescriptorFactory for the
            // marker icons.
            MapsInitializer.initialize(mContext);
            UiSettings uiSettings = map.getUiSettings();
            // The row map cannot be panned or zoomed, but taps still reach the click listener.
            uiSettings.setAllGesturesEnabled(false);
            map.setOnMapClickListener(new mapOnclick(item));
            // Keeping the map lets later binds redraw straight away instead of waiting for another
            // callback.
            this.map = map;
            if(item!=null){
                setMapLocation(map, item);
                googleMapMap.put(item.getStartTime(),map);
            }
        }


    }

    /**
     * Expects getLineDetail() to be non-null, and does nothing when it has no points. It colours
     * the item's own PolylineOptions blue before adding it. For three points, the start marker
     * goes at index 0 and the end marker at index 2. The camera is then fitted to the bounds of
     * all points with 30 px padding.
     */
    private static void setMapLocation(GoogleMap map, YouJiItem item) {
        int lineSize = item.getLineDetail().getPoints().size();
        if(lineSize>0) {
            PolylineOptions lineOptions = item.getLineDetail();
            lineOptions.color(Color.BLUE);
            map.addPolyline(lineOptions);
            // With a single point, start and end are the same point, so both markers sit on one
            // spot.
            LatLng start = item.getLineDetail().getPoints().get(0);
            LatLng end = item.getLineDetail().getPoints().get(lineSize - 1);
            map.addMarker(new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_start_icon)));
            map.addMarker(new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_end_icon)));

            List<LatLng> points = lineOptions.getPoints();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : points) {
                builder.include(latLng);
            }
            LatLngBounds bounds = builder.build();
            //设置偏移量
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 30);
            // The camera first jumps to the bounds, then is animated with the same update.
            map.moveCamera(cu);
            //生成动画
            map.animateCamera(cu);
        }
    }


    /**
     * On click, takes a snapshot of the map stored for startTime, writes it as a PNG to
     * THUMB_FILE_PATH/startTime.png, and offers that file through an ACTION_SEND chooser. A map
     * for that start time must already be in googleMapMap.
     */
    class shareOnclick implements View.OnClickListener {
        private String startTime;

        public shareOnclick(String startTime) {
            this.startTime = startTime;
        }

        @Override
        public void onClick(View v) {
            GoogleMap googleMap = googleMapMap.get(startTime);
            googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(FileUtil.THUMB_FILE_PATH+ "/" + startTime+ ".png");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    // This must build the same path as the stream above so the shared Uri points
                    // to the file just written.
                    Uri uri = Uri.fromFile(new File(FileUtil.THUMB_FILE_PATH+ "/" + startTime + ".png"));
                    LuLog.d("share","uri:"+uri);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("image/*");
                    mContext.startActivity(Intent.createChooser(shareIntent, "Share To"));
                }
            });
        }
    }

    /**
     * Each map gets a new listener holding the trip it currently shows, so a reused row opens its
     * current trip.
     */
    class mapOnclick implements GoogleMap.OnMapClickListener{
        private YouJiItem item;

        public mapOnclick(YouJiItem item){
            this.item = item;
        }
        @Override
        public void onMapClick(LatLng latLng) {
            // The detail activity reads the item from this static field, so it is set before the
            // activity starts.
            DeviceYoujiDetailActivity.item = item;
            mContext.startActivity(new Intent(mContext, DeviceYoujiDetailActivity.class));
        }
    }



}
