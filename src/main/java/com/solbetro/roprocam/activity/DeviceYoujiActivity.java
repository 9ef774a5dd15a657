/*
 * Shows the trip log: a background worker asks the camera over HTTP for its GPS file list,
 * downloads the files into the local GPS folder, parses every file there into trip items, and the
 * UI handler then builds the list and the totals. onCreate creates the handler before starting the
 * worker, and the worker posts message 2 to show a spinner before its network calls and message 1
 * once dataList is filled, so views are only touched on the main thread. A receiver for the
 * close-system-dialogs broadcast disconnects from camera Wi-Fi and ends the process on Home,
 * unless the recent-apps key came first. A nested adapter draws a static map for each item from
 * default points.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.garretro.campalviper.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solbetro.roprocam.adapter.YouJiRecycleViewListAdapter;
import com.solbetro.roprocam.util.CoordinateUtil;
import com.solbetro.roprocam.util.DefaultData;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.Point;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.WiFiUtil;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.vo.SDCardFileEntity;
import com.solbetro.roprocam.vo.YouJiItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import x1.Studio.Xml.ParseXml;

public class DeviceYoujiActivity extends AppCompatActivity {

    /**
     * Holds this activity; it is used for views, the dialog, the adapter and receiver
     * registration.
     */
    private Activity context;
    TitleBarView titleBar;
    private HomeWatcherReceiver mHomeWatcherReceiver = null;
    /**
     * Filled by the worker thread before message 1 is sent and only read afterwards by the handler
     * and adapter, so the list is never read while it is being filled; the adapter keeps this same
     * instance.
     */
    private ArrayList<YouJiItem> dataList = new ArrayList<YouJiItem>();
    private UiHandler handler;
    /**
     * Created only in message 2 and dismissed in message 1; both come from the same worker in that
     * order, so the dialog exists before dismiss is called.
     */
    public ProgressDialog dialog;
    private RecyclerView mRecyclerView;
    private YouJiRecycleViewListAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView total_drive_time, total_drive_length, total_drive_speed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before setContentView, which Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//隐藏输入法
        setContentView(R.layout.activity_youji);
        // initTitleBar also calls initView, which is why total_drive_time is already set when the
        // next line uses it.
        initTitleBar();
        total_drive_time.setText(0 + getResources().getString(R.string.min));
        // The no-argument constructor binds to the main looper; it must exist before the worker
        // starts, because the worker sends message 2 at once.
        handler = new UiHandler();

        Thread thread = new Thread(new initfileList());
        thread.start();


        SysApplication.getInstance().addActivity(this);
        mHomeWatcherReceiver = new HomeWatcherReceiver();
        // The system sends this broadcast on Home and on the recent-apps key, with the key named
        // in the "reason" extra; on Android 8 and later the flagged overload is used so the system
        // broadcast can reach the receiver.
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(mHomeWatcherReceiver, homeFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(mHomeWatcherReceiver, homeFilter);
        }
    }

    public void initTitleBar(){
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
        titleBar.setTitleText(R.string.main_menu_youji);
        titleBar.setBtnLeftImage(R.mipmap.back_cicle);
        // A translucent status bar lets content draw under it, so the title bar is pushed down by
        // the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
            titleBar.setTitleTopMaging(statusBarHeight);}
        titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();
    }

    public void initView(){
        total_drive_time = (TextView) findViewById(R.id.total_drive_time);
        total_drive_length = (TextView) findViewById(R.id.total_drive_length);
        total_drive_speed = (TextView) findViewById(R.id.total_drive_speed);
    }

    /**
     * Called only from message 1, after dataList is complete; each call builds a new layout
     * manager and adapter for the list.
     */
    private void loadDateUI(){
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_list);

        mLayoutManager = new LinearLayoutManager(context);
        //如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new YouJiRecycleViewListAdapter(dataList,context);
        mRecyclerView.setAdapter(mAdapter);
        //取消动画
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public void initDialog(){
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(true);// 设置是否可以通过点击Back键取消
        dialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
    }


    /**
     * Message 2 shows the loading spinner; message 1 shows the trips and the totals.
     */
    class UiHandler extends Handler{
        public UiHandler(){
            super();
        }
        public UiHandler(Looper looper){
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    loadDateUI();
                    dialog.dismiss();
                    mAdapter.notifyDataSetChanged();

                    // Time is summed in minutes and length in km. Two trips of 30 and 45 min and
                    // 10.5 and 20.25 km give 75 min and 30.75 KM; hours is 1.25, so the speed
                    // shows as 24.6KM/h.
                    float time = 0;
                    float lenght  = 0;
                    for(int i = 0; i < dataList.size();i++){
                        YouJiItem youJiItem = dataList.get(i);
                        time = time + youJiItem.getDrive_time();
                        lenght = lenght + youJiItem.getDrive_length();
                    }
                    total_drive_time.setText(time+getResources().getString(R.string.min));
                    // Rounds to two decimals: 30.756 becomes 3075.6, rounds to 3076, and is shown
                    // as 30.76KM.
                    total_drive_length.setText(Math.round(lenght*100)/100f+"KM");
                    float hours = (time / 60);
                    // hours is zero when there are no trips; dividing would give NaN or Infinity,
                    // so 0KM/h is shown instead.
                    if( hours != 0){
                        float temp = (Math.round(lenght/hours*100))/100f;
                        total_drive_speed.setText(temp+"KM/h");
                    }else{
                        total_drive_speed.setText(0+"KM/h");
                    }

                    break;
                case 2:
                    initDialog();
                    dialog.setMessage(context.getResources().getString(R.string.getfileinformation));
                    dialog.show();
                    break;
            }
        }
    }

    /**
     * Runs on a plain Thread from onCreate, doing all network and file work off the main thread.
     */
    class initfileList extends Thread{
        @Override
        public void run() {
            handler.sendEmptyMessage(2);
            File[] file = null;
            // The trip list request is tried first; if it has no "gpslist" entries, the general SD
            // card list is fetched and parsed the same way.
            String filejsonyoujiList = HttpUtils.submitGetData(HttpUtils.getYoujiFiles);

            ParseXml parseXml = new ParseXml();
            HashMap<String,ArrayList<SDCardFileEntity>> hashMap = parseXml.readDownLoadFileFromXml(filejsonyoujiList);
            ArrayList<SDCardFileEntity>  gpslist = hashMap.get("gpslist");
            if(gpslist == null || gpslist.size() == 0){

                String fileList = HttpUtils.submitGetData(HttpUtils.getSDFiles);

                hashMap = parseXml.readDownLoadFileFromXml(fileList);
                gpslist = hashMap.get("gpslist");
            }
            if(gpslist != null && gpslist.size() > 0){

                // Every local GPS file is removed before downloading, so the name list built next
                // only holds files that could not be deleted, and only those are skipped.
                File[] files = new File(FileUtil.TRADE_GPS_PATH).listFiles();
                if(files != null){
                    for(File tempFile : files){
                        tempFile.delete();
                    }
                }
                LuLog.i("DownLoadFilexxx","gpslist:"+gpslist.size());
                file = new File(FileUtil.TRADE_GPS_PATH).listFiles();

                ArrayList<String> tempNames = new ArrayList<String>();
                for(File tempFile : file){
                    tempNames.add(tempFile.getName());
                }

                File tempFile;
                for(SDCardFileEntity gpsEntry : gpslist){
                    String fileName = gpsEntry.getName();

                    if(tempNames.contains(fileName)){
                        continue;
                    }
                    // The name is appended straight to TRADE_GPS_PATH, so that path must end with
                    // a separator; a name that resolves outside the folder, such as one with "..",
                    // is then rejected by isInsideFolder.
                    tempFile = new File(FileUtil.TRADE_GPS_PATH+ fileName);
                    LuLog.i("DownLoadFilexxx","下载文件:"+fileName);

                    try {
                        if (!isInsideFolder(new File(FileUtil.TRADE_GPS_PATH), tempFile)) {
                            continue;
                        }
                        tempFile.createNewFile();
                        String oPath = gpsEntry.getPath();
                        // Drops the first three characters of the camera path and turns
                        // backslashes into slashes, so "X:\DIR\f" becomes "DIR/f", which then
                        // replaces FileNameXXX in the download URL.
                        String path =   oPath.substring(3,oPath.length()).replace("\\", "/");

                        //剪切掉数据路径

                        InputStream is = HttpUtils.getInptStream(HttpUtils.downLoadVideoFile.replace("FileNameXXX", path));
                        // Copies the stream in 8 KB chunks; the finally block closes both streams
                        // even when a read or write fails.
                        OutputStream os = new FileOutputStream(tempFile);
                        byte[] b = new byte[8192];
                        int len = 0;

                        try {
                            while((len = is.read(b, 0, b.length)) != -1)
                            {
                                os.write(b, 0, len);//文件写入本地磁盘中
                            }
                        } finally {
                            os.close();
                            is.close();
                        }
                    } catch (Exception e) {
                        LuLog.i("DownLoadFilexxx","Exception:"+e.getLocalizedMessage());
                        // An empty or partial file would be parsed below as a trip.
                        tempFile.delete();
                    }
                }
            }
            // Parses whatever the folder holds; when the camera returned no list nothing was
            // deleted, so the trips saved earlier are still shown.
            file = new File(FileUtil.TRADE_GPS_PATH).listFiles();
            if(file != null){
                for(File tempFile : file){
                    ArrayList<YouJiItem> list = CoordinateUtil.getPointsFormFileYouji(tempFile,tempFile.getName());
                    for(YouJiItem getYouJiItem : list){
                        // Items with no positive drive time are left out of the list and the
                        // totals.
                        if(getYouJiItem.getDrive_time() > 0){
                            dataList.add(getYouJiItem);
                        }
                    }
                }
            }

            // Sent even when nothing was found, so the spinner is always dismissed and the totals
            // show zero.
            handler.sendEmptyMessage(1);

        }
    }
    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The separator is added to
     * the prefix so that, for base "/a/gps", "/a/gps2/x" is rejected while "/a/gps/x" is accepted.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /** Called when the activity is about to be destroyed. */
    @Override
    protected void onDestroy() {
        // Unregistering is wrapped because Android throws if the receiver is not registered.
        super.onDestroy();
        if (mHomeWatcherReceiver != null ) {
            try {
                unregisterReceiver(mHomeWatcherReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the Home reason quits the app; a recent-apps reason just arms menuOnClick so that the
     * next Home reason is ignored once.
     */
    public class HomeWatcherReceiver extends BroadcastReceiver {
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (TextUtils.equals(SYSTEM_DIALOG_REASON_HOME_KEY, reason)) {
                    // The Home reason that follows the recent-apps key only clears the flag and
                    // does not quit.
                    if(menuOnClick){
                        menuOnClick = false;//点击了菜单  不点击退出
                    }else{
                        String wifiname = WiFiUtil.getConnectedSSID(context);
                        if (wifiname != null && !"".equals(wifiname) ) {
                            // Drops the first and last character of the SSID before matching the
                            // four camera network prefixes.
                            wifiname = wifiname.substring(1, wifiname.length() - 1);
                            if (wifiname.startsWith("HDC100") || wifiname.startsWith("HDC200") ||
                                    wifiname.startsWith("HDC300") || wifiname.startsWith("HDC400")) {
                                WiFiUtil.disconnect(context);
                            }
                        }
                        // The quit runs on its own thread so this callback returns at once.
                        new Thread(new quiteAppThread()).start();
                    }
                }
                if (TextUtils.equals(SYSTEM_DIALOG_REASON_RECENT_APPS, reason)) {
                    // 菜单键
                    menuOnClick = true;
                }
            }
        }
    }
    /**
     * Set and cleared only inside the receiver's callbacks, which run on the main thread.
     */
    boolean menuOnClick = false;
    class quiteAppThread implements Runnable{

        @Override
        public void run() {
            try {
                // Waits 200 ms, then finishes every activity registered with SysApplication and
                // kills the process, so nothing runs after it.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            SysApplication.getInstance().closeAllActivitys();
            //退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }
    /**
     * Binding only stores the item; the map is built when the row is attached to the window.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private final List<YouJiItem> items;

        MyAdapter(List<YouJiItem> items) {
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_youji_item, parent, false);

            return new ViewHolder(itemLayoutView);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Rows that were never bound have no item and get no map.
            if (holder.item != null) {
                    holder.getMapFragmentAndCallback(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap map) {
                            // With gestures off the map is static, and a tap opens the detail
                            // screen without passing the item.
                            map.getUiSettings().setAllGesturesEnabled(false);

                            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                @Override
                                public void onMapClick(LatLng point) {
                                    Intent intent = new Intent(DeviceYoujiActivity.this, DeviceYoujiDetailActivity.class);
                                    startActivity(intent);
                                }
                            });
                            // The route comes from the default point set, not from the bound item,
                            // so every row draws the same track with start and end markers.
                            ArrayList<Point> list =  DefaultData.getDefalutData();
                            PolylineOptions mPolylineOptions  = new PolylineOptions();
                            for(int j = 0; j < list.size(); j++){
                                Point point = list.get(j);
                                LatLng latLng = new LatLng(point.getLat(),point.getLng());
                                mPolylineOptions.add(latLng);
                            }
                            mPolylineOptions.color(Color.BLUE);
                            map.addPolyline(mPolylineOptions);

                            LatLng start = new LatLng(list.get(0).getLat(),list.get(0).getLng());
                            map.addMarker(new MarkerOptions()
                                    .position(start)
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_start_icon)));

                            LatLng end = new LatLng(list.get(list.size()-1).getLat(),list.get(list.size()-1).getLng());
                            map.addMarker(new MarkerOptions()
                                    .position(end)
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_end_icon)));

                            // Centres on the point at index 550 of the default set at zoom level
                            // 14.
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(list.get(550).getLat(), list.get(550).getLng()), 14));
                        }
                    });
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.item = items.get(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public int getItemViewType(int position) {
            // Giving each position its own view type keeps rows from reusing another position's
            // holder and its map fragment.
            return position;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public YouJiItem item;
            public TextView textView;
            private SupportMapFragment mapFragment;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                textView = (TextView) itemLayoutView.findViewById(R.id.dateText);
            }

            /**
             * The fragment and its getMapAsync call are made only once per holder, so the ready
             * callback runs once; later attaches only put the same fragment back into R.id.map.
             */
            public SupportMapFragment getMapFragmentAndCallback(OnMapReadyCallback mapReadyCallback) {
                if (mapFragment == null) {
                    mapFragment = SupportMapFragment.newInstance();
                    mapFragment.getMapAsync(mapReadyCallback);
                }
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.map, mapFragment)
                        .commit();
                return mapFragment;
            }

            /**
             * Clearing the reference makes the next getMapFragmentAndCallback build a new fragment
             * and request the map again; the commit is allowed after the activity's state has been
             * saved.
             */
            public void removeMapFragment() {
                if (mapFragment != null) {
                    getSupportFragmentManager().beginTransaction()
                            .remove(mapFragment)
                            .commitAllowingStateLoss();
                    mapFragment = null;
                }
            }
        }
    }

}
