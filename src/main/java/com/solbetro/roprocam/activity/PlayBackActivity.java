/*
 * Plays one recorded video file and, when a matching GPS text file exists, draws its route on a
 * Google Map and moves a marker along it as playback advances. onCreate reads the path from the
 * launching Intent, derives the GPS file name from it and sets up one of three player kernels,
 * chosen from a saved preference. Lifecycle methods and button handlers then branch on
 * m_curMediaType to drive either the Jzvd view or the LuVLCMediaPlayer view. Progress callbacks
 * from the player pick a route point by elapsed whole seconds. Rotation only reshapes the layout
 * while the vlc kernel is active.
 */
package com.solbetro.roprocam.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.garretro.campalviper.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solbetro.roprocam.fragment.MyJzvdStd;
import com.solbetro.roprocam.util.CoordinateUtil;
import com.solbetro.roprocam.util.DisplayUtil;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.LuVLCMediaPlayer;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.view.xToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the map-ready callback, the click handler for the bottom buttons, and the listener for
 * both players' callbacks, so each method below is reached from outside rather than called by the
 * activity itself.
 */
public class PlayBackActivity extends BaseActivity implements OnMapReadyCallback ,
        View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener,  MyJzvdStd.Callback, LuVLCMediaPlayer.LuVLCMediaPlayerCallback {
    private  String TAG = "PlayBackActivity";
    private TitleBarView titleBar;
    private Context mContext;
    /**
     * 1 marks entry from DownLoadFileActivity for the delete bookkeeping; 0 lets a frame capture
     * flag LocalFileActivity for refresh; any other value only affects delete.
     */
    private int enterType = 0;
    /**
     * Static, so it is shared by every instance of this activity; the latest onCreate overwrites
     * it.
     */
    private  static String videoPath;
    private ImageView captureImg;
    private ImageView shareImg;
    private ImageView deleteImg;
    /**
     * Only read when a delete is confirmed with enterType 1.
     */
    private String vedioName = "";
    /**
     * Base name of the video without folder or extension; it keys the GPS track file.
     */
    private String Filename;
    //////////////////////////////////////////////////////////////MAP
    GoogleMap mGoogleMap;
    MapFragment mapFragment;
    PolylineOptions rectOptions;
    /**
     * Decides whether the map fragment is set up and shown; onMapReady, onGlobalLayout and the
     * portrait layout all check it.
     */
    boolean hasGPSData = false;
    ///////////////////////////////////////////////////
    MyJzvdStd jzvdStd = null;
    LuVLCMediaPlayer mVLCPlayer = null;

    /**
     * Separates the first onResume, which starts playback, from later ones, which continue it.
     */
    private boolean _isFirstAppear = true;

    /**
     * Holds one of the three JZMediaType_* strings; every branch on player kind compares against
     * it, so a value outside the three would match no branch.
     */
    private   String m_curMediaType = JZMediaType_system;
    /**
     * These strings are also what is saved in and read back from the preference, so changing them
     * loses the stored choice.
     */
    public  static String JZMediaType_system = "JZMediaSystem";
    public  static String JZMediaType_ijk = "JZMediaIjk";
    public  static String JZMediaType_vlc = "JZMediaVLC";
    ///////////////////////////////////////////////////
    private long currentPosition = -1;
    /////////////////////////////////////////////横竖屏切换UI调整
    private boolean isLandscape = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A window feature has to be requested before the content view is set, so this stays ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mContext = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_playback);

        // The Intent extra keys are spelled "vedioPath" and "vedioName"; a caller using other keys
        // leaves these null and the substring below throws.
        videoPath = getIntent().getStringExtra("vedioPath");
        vedioName = getIntent().getStringExtra("vedioName");
        enterType = getIntent().getIntExtra("enterType", 0);
        Filename = getIntent().getStringExtra("Filename");
        // The path must hold a dot after its last slash; for "/dcim/clip01.mp4" this gives
        // "clip01", and the track is read from FileUtil.GPS_FILE_PATH + "clip01.txt".
        Filename =videoPath.substring(videoPath.lastIndexOf("/")+1,videoPath.lastIndexOf("."));

        LuLog.i(TAG, videoPath);
        LuLog.i(TAG, Filename);
        initTitleBar();
        String gpsFile = Filename + ".txt";
        File file = new File(FileUtil.GPS_FILE_PATH + gpsFile);
        LuLog.i(TAG, "gpsFile:" + gpsFile);
        if (file.exists()) {
            rectOptions = CoordinateUtil.getPointsFormFile(gpsFile);
        }

        if (rectOptions != null) {
            if (rectOptions.getPoints().size() > 0) {
                hasGPSData = true;
            }
        }
        // For any OEM other than g_oem_neoline the map is set up even when no track points were
        // loaded.
        if(Utils.g_current_oem != Utils.g_oem_neoline)
        {
            hasGPSData = true;
        }
        /////////////////////////////////////////////////////////////////
        jzvdStd = (MyJzvdStd)findViewById(R.id.jz_video);
        mVLCPlayer = (LuVLCMediaPlayer)findViewById(R.id.vlc_video);

        // An empty or missing preference falls back to the system kernel, so the first run always
        // starts with JZMediaSystem.
        m_curMediaType = Utils.getValueFromPrefrence(mContext, Utils.lastMediaTypePrefence);
        if(m_curMediaType == null || m_curMediaType.equals("") ){
            m_curMediaType = JZMediaType_system;
        }

        // Only one of the two player layouts is left visible; the other player view still exists
        // but gets no video set up.
        if(m_curMediaType.equals(JZMediaType_ijk))
        {
            jzvdStd.setUp(videoPath, null, 0, com.solbetro.roprocam.fragment.CustomMedia.JZMediaIjk.class);
            findViewById(R.id.vlc_layout).setVisibility(View.GONE);
            findViewById(R.id.jz_video_layout).setVisibility(View.VISIBLE);

        }else if( m_curMediaType.equals(JZMediaType_system)){
            jzvdStd.setUp(videoPath, null, 0, cn.jzvd.JZMediaSystem.class);
            findViewById(R.id.vlc_layout).setVisibility(View.GONE);
            findViewById(R.id.jz_video_layout).setVisibility(View.VISIBLE);

        }else if (m_curMediaType.equals(JZMediaType_vlc)) {
            mVLCPlayer.setUp(videoPath);
            findViewById(R.id.jz_video_layout).setVisibility(View.GONE);
            findViewById(R.id.vlc_layout).setVisibility(View.VISIBLE);
            // Capture reads the Jzvd texture view, so the capture button is hidden while the vlc
            // kernel is in use.
            findViewById(R.id.captureImg).setVisibility(View.GONE);
        }
        LuLog.d(TAG, "player kernel is " + m_curMediaType);
        // Both thumbnails are loaded from the video file itself, so whichever player is visible
        // shows a preview frame before play starts.
        Glide.with(this).load(videoPath).into(jzvdStd.thumbImageView);
        Glide.with(this).load(videoPath).into(mVLCPlayer.thumbImageView);

        // Registering here routes progress, completion and fullscreen events back to this activity
        // whichever kernel is active.
        jzvdStd.callback = this;
        mVLCPlayer.mInterface = this;

        ///////////////////////////////////////////

        if(hasGPSData) {
            // getMapAsync later calls onMapReady on this activity; the permission request runs
            // alongside without waiting for it.
            mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
            enableMyLocation();
        }
        initView();
    }

    /**
     * Sets up the title bar: back on the left, and on the right a prompt that moves playback to
     * the next player kernel.
     */
    public void initTitleBar() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        titleBar.setTitleText(R.string.video_file_play_title);
        titleBar.setBtnLeftImage(R.mipmap.back_cicle);
        titleBar.setBtnRight(R.string.sliderbar_lab_onlinehelp);
        // With a translucent status bar the content draws under it, so the title is pushed down by
        // the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusHeight = ScreenUtil.getStatusBarHeight(mContext);
            titleBar.setTitleTopMaging(statusHeight);
        }
        titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LuLog.d(TAG, "did finished...2");
                onBackPressed();
            }
        });

        titleBar.setBtnRightOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The positive button, labelled cancel, does nothing; the switch runs from the
               // negative button.
               AlertDialog.Builder builder = new AlertDialog.Builder(mContext) .setMessage( mContext.getResources().getString(R.string.playback_will_change_player_tip));
               builder.setPositiveButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                       .setNegativeButton(mContext.getResources().getString(R.string.playback_will_change_player_ok), new DialogInterface.OnClickListener() {
                            @SuppressLint("StringFormatMatches")
                            @Override
                            public  void onClick(DialogInterface dialog, int which) {
                                //进行切换，先停止当期状态
                                if(m_curMediaType.equals(JZMediaType_system)){
                                    // Kernels rotate in a fixed cycle: system to ijk, ijk to vlc,
                                    // vlc back to system. The old player is paused and released
                                    // before the next is set up.
                                    jzvdStd.goOnPlayOnPause();
                                    Jzvd.releaseAllVideos();
                                    m_curMediaType = JZMediaType_ijk;
                                    captureImg.setVisibility(View.VISIBLE);

                                }else if(m_curMediaType.equals(JZMediaType_ijk)){
                                    jzvdStd.goOnPlayOnPause();
                                    Jzvd.releaseAllVideos();
                                    m_curMediaType = JZMediaType_vlc;
                                    captureImg.setVisibility(View.GONE);
                                }else if(m_curMediaType.equals(JZMediaType_vlc)){
                                    mVLCPlayer.stopVideo();
                                    mVLCPlayer.releaseAllVideos();
                                    m_curMediaType = JZMediaType_system;
                                    captureImg.setVisibility(View.VISIBLE);
                                }
                                // Saving the new kernel makes the next onCreate open with it too.
                                Utils.setValueToPrefrence(mContext, Utils.lastMediaTypePrefence, m_curMediaType);

                                //重新进行加载
                                if(m_curMediaType.equals(JZMediaType_ijk))
                                {
                                    // After the switch playback restarts from the beginning,
                                    // because setUp is given only the path and no start position.
                                    jzvdStd.setUp(videoPath, null, 0, com.solbetro.roprocam.fragment.CustomMedia.JZMediaIjk.class);
                                    findViewById(R.id.vlc_layout).setVisibility(View.GONE);
                                    findViewById(R.id.jz_video_layout).setVisibility(View.VISIBLE);
                                    jzvdStd.startVideo();

                                }else if( m_curMediaType.equals(JZMediaType_system)){
                                    jzvdStd.setUp(videoPath, null, 0, cn.jzvd.JZMediaSystem.class);
                                    findViewById(R.id.vlc_layout).setVisibility(View.GONE);
                                    findViewById(R.id.jz_video_layout).setVisibility(View.VISIBLE);
                                    jzvdStd.startVideo();
                                }else if (m_curMediaType.equals(JZMediaType_vlc)) {
                                    findViewById(R.id.jz_video_layout).setVisibility(View.GONE);
                                    findViewById(R.id.vlc_layout).setVisibility(View.VISIBLE);
                                    mVLCPlayer.setUp(videoPath);
                                    mVLCPlayer.startVideo();
                                }
                                LuLog.d(TAG, "player kernel is changed to " + m_curMediaType);
                                // The toast shows the raw kernel string, for example "JZMediaIjk".
                                xToast.makeText(mContext, String.format("%s: %s",  mContext.getResources().getString(R.string.playback_will_change_player_succeed), m_curMediaType))
                                        .show();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Binds the three bottom buttons to onClick, and hides the map when there is no track to show.
     */
    public void initView() {
        captureImg = (ImageView) findViewById(R.id.captureImg);
        shareImg = (ImageView) findViewById(R.id.shareImg);
        deleteImg = (ImageView) findViewById(R.id.deleteImg);

        deleteImg.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        captureImg.setOnClickListener(this);

        if(hasGPSData == false) {
            findViewById(R.id.map).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts playback only on the first resume; later resumes continue the paused player
        // instead of restarting it.
        if(_isFirstAppear == true)
        {
            _isFirstAppear = false;
            if(m_curMediaType.equals(JZMediaType_vlc) == true)
            {
                mVLCPlayer.startVideo();
            }else{
                jzvdStd.startVideo();
            }
        }else{
            if(m_curMediaType.equals(JZMediaType_vlc) == true)
            {
                mVLCPlayer.goOnPlayOnResume();
            }

            else{
                jzvdStd.goOnPlayOnResume();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In vlc mode the player is stopped and the activity closes right away.
        if(m_curMediaType.equals(JZMediaType_vlc) == true)
        {
            mVLCPlayer.stopVideo();
        }else{
            // If the Jzvd player handles the back press itself, the activity stays open.
            if (Jzvd.backPress()) {
                return;
            }
        }
        super.onBackPressed();
    }
    @Override
    protected void onPause() {
        // Any exception from pausing is swallowed so that super.onPause is still reached.
        try {
          if(m_curMediaType.equals(JZMediaType_vlc) == true)
        {
            mVLCPlayer.goOnPlayOnPause();
        }else{
            jzvdStd.goOnPlayOnPause();
        }
        } catch (Exception e) {

        }
        LuLog.d(TAG, "onPause...");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
        LuLog.d(TAG, "onDestroy.......");
        // Releases only the player kind currently selected.
        if(m_curMediaType.equals(JZMediaType_vlc) == true)
        {
            mVLCPlayer.stopVideo();
            mVLCPlayer.releaseAllVideos();
        }else {
            try {
                Jzvd.releaseAllVideos();
            } catch (Exception e) {

            }
        }
    }
    /////////////////////////////////////////////////////////////////////////////GOOGLE
    Marker mMoveMarker;
    /**
     * Draws the route, start and end markers and the moving marker, then fits the camera to the
     * whole track.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if(hasGPSData == false )
            return;
        mGoogleMap = googleMap;
        // The GPS file is read again here, so the polyline drawn is a fresh copy rather than the
        // one parsed in onCreate.
        String gpsFile = Filename + ".txt";
        File file = new File(FileUtil.GPS_FILE_PATH + gpsFile);
        LuLog.i(TAG, "gpsFile:" + gpsFile);
        if (file.exists()) {
            rectOptions = CoordinateUtil.getPointsFormFile(gpsFile);
            LuLog.i(TAG, "rectOptionsSize:" + rectOptions.getPoints().size());
            // Colour and width are set before addPolyline, because the map takes the options as
            // they are at that moment.
            rectOptions.color(ContextCompat.getColor(mContext, R.color.map_line_color));
            rectOptions.width(7);
            //添加路线点
            mGoogleMap.addPolyline(rectOptions);
            // With no points nothing but an empty polyline is added, and mMoveMarker stays null,
            // so onProgress has no marker to move.
            if (rectOptions.getPoints().size() > 0)
            {
                //添加起点图片；
                LatLng start = rectOptions.getPoints().get(0);
                mGoogleMap.addMarker(new MarkerOptions()
                    .position(start)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_start_icon))).setAnchor(0.5f, 0.5f);
                // A zoom-14 view on the start point comes first, so the map still shows the route
                // start if the bounds update below fails.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 14));

                //添加结束图片
                LatLng end = rectOptions.getPoints().get(rectOptions.getPoints().size() - 1);
                mGoogleMap.addMarker(new MarkerOptions()
                    .position(end)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_end_icon))).setAnchor(0.5f, 0.5f);

                //移动区分
                LatLng _pos = rectOptions.getPoints().get(0);
                // The moving marker starts on the first point; onProgress moves it later.
                mMoveMarker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(_pos)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_point)));
                mMoveMarker.setAnchor(0.5f, 0.5f);

                //计算视图矩阵
                List<LatLng> pointList = rectOptions.getPoints();
                // The bounds cover every track point, giving the smallest box that holds the whole
                // route.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng pos : pointList)
                {
                    builder.include(pos);
                }
                LatLngBounds bnds = builder.build();
                // newLatLngBounds with padding throws if the map view has not been laid out yet;
                // the catch keeps the earlier start-point view.
                try {
                    if (pointList.size() > 0) {
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bnds, 70);
                        mGoogleMap.moveCamera(cameraUpdate);
                        mGoogleMap.animateCamera(cameraUpdate);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        // Refits the camera: a route under 300 m corner to corner is shown at zoom 17 on its
        // centre; a larger one is fitted with 20 px padding.
        if(hasGPSData == false )
            return;
        if (rectOptions.getPoints().size() > 0) {
            LatLngBounds boundingBox = CoordinateUtil.getLatLngBounds(rectOptions);
            if (areBoundsTooSmall(boundingBox, 300)) {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(boundingBox.getCenter(), 17));
            } else {
                try {
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundingBox, 20));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Measures the diagonal from the south-west to the north-east corner in metres; for example, a
     * 250 m diagonal against a 300 m limit returns true.
     */
    private static boolean areBoundsTooSmall(LatLngBounds bounds, int minDistanceInMeter) {
        float[] result = new float[1];
        Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude, result);
        return result[0] < minDistanceInMeter;
    }

    /*  Requests location, phone state and audio settings permissions
    */
    private static final int BAIDU_READ_PHONE_STATE = 100;
    /**
     * Asks for the four permissions together with request code 100, but only while fine location
     * is not granted.
     */
    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE,
                            android.Manifest.permission.MODIFY_AUDIO_SETTINGS
                    },
                    BAIDU_READ_PHONE_STATE);
        }
    }


    @Override
    public void onClick(View view) {
        // Handles the bottom buttons: capture a frame, share the video file, or delete it after
        // asking.
        switch (view.getId()) {
            case R.id.captureImg:
                // The frame is encoded and written off the main thread; only the toast and flag go
                // back to the UI thread.
                Thread task = new Thread(new caputerThread());
                task.start();
                break;
            case R.id.shareImg:
                try {
                    ArrayList<Uri> mLuri = new ArrayList<Uri>();
                    File file = new File(videoPath);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        String packageName = this.getPackageName();
                        boolean exists = file.exists();

                        // The authority must match a provider declared as the package name plus
                        // ".fileprovider".
                        mLuri.add(FileProvider.getUriForFile(this, this.getPackageName()+".fileprovider", file));


                    }else{
                        mLuri.add(Uri.fromFile(file));
                    }

                    // Exactly one URI is added above, so the single-stream ACTION_SEND branch is
                    // the one taken.
                    boolean multiple = mLuri.size() > 1;
                    Intent intent= new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
                    if (multiple) {
                        intent.setType("video/*");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mLuri);
                    } else {
                        intent.setType("video/*");
                        intent.putExtra(Intent.EXTRA_STREAM, mLuri.get(0));
                    }
                    startActivity(Intent.createChooser(intent, "Share"));

                } catch (Exception ex) {
                }
                break;
            case R.id.deleteImg:
                /*弹出删除提示框*/
                if(m_curMediaType.equals(JZMediaType_vlc)){
                    // Playback is paused while the dialog is open; cancel resumes it, confirm
                    // deletes the file and closes.
                    mVLCPlayer.goOnPlayOnPause();
                }else
                {
                    jzvdStd.goOnPlayOnPause();
                }

                // As in the title bar dialog, the cancel label sits on the positive button and the
                // confirming action on the negative one.
                new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.dev_file_delete_one_tip_msg))
                        .setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(m_curMediaType.equals(JZMediaType_vlc)){
                                    mVLCPlayer.goOnPlayOnResume();
                                }else
                                {
                                    jzvdStd.goOnPlayOnResume();
                                }

                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The file is deleted only if it exists; a failed delete is not
                                // checked, and the bookkeeping below runs either way.
                                File file = new File(videoPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                                // The deletion is left in a static field of DownLoadFileActivity
                                // or LocalFileActivity, chosen by enterType, before this screen
                                // finishes.
                                if (enterType == 1) {
                                    DownLoadFileActivity.playBackDeleteFile = vedioName;
                                } else {
                                    LocalFileActivity.selectedImgPaths.add(videoPath);
                                }

                                PlayBackActivity.this.finish();

                            }
                        }).show();
                break;
        }
    }

    /*
     * 截图线程
     */
    class caputerThread extends Thread {
        @Override
        public void run() {
            Bitmap bitmap = null;
            try {
                // Grabs the current frame from the Jzvd texture view; null means nothing is
                // rendered yet, and then no file is written.
                bitmap = jzvdStd.textureView.getBitmap();
                if (bitmap != null) {
                    // The name comes from the capture time plus "_001.JPG" in the image folder, so
                    // two captures in the same second share one name.
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy_MMdd_HHmmss");
                    String imgFileName = FileUtil.IMAGE_FILE_PATH + sf.format(new Date()) + "_001.JPG";
                    final File f = new File(imgFileName);
                    f.createNewFile();
                    FileOutputStream fos = new FileOutputStream(f);
                    try {
                        //将bitmap压缩成jpg图片，并将字节流输出到文件中
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    // The flag and toast are posted to the main thread because this runs on the
                    // capture thread.
                    PlayBackActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (enterType == 0) {
                                LocalFileActivity.localImgUpdate = true;
                            }
                            xToast.makeText(PlayBackActivity.this, PlayBackActivity.this.getResources().getString(R.string.photosaved)).show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 当前进度 */
    @Override
    public void onProgress(int progress, long now, long duration) {
        // Works in whole seconds and treats the track as one point per second: at now = 12345 ms,
        // second is 12 and the marker goes to point index 12.
        int second = (int) (now / 1000);
        // Repeated callbacks within the same second return here; currentPosition starts at -1 so
        // second 0 still passes.
        if(currentPosition ==  second)
            return;
        currentPosition = second;
        LuLog.d(TAG, "11progress = " + progress + " position = " + now + " duration = " + duration);
        //更新位置， 根据时间进行更新
        if(rectOptions != null)
        {   if( second >= 0 && second < rectOptions.getPoints().size()){
            // Seconds past the last point leave the marker where it is, since the range check
            // above skips them.
            LatLng point =rectOptions.getPoints().get(second);
            LuLog.d(TAG, "update current " +  second + " lat: " + point.latitude + "lng: " + point.longitude);
            // The marker update is posted to the UI thread because Maps objects may only be
            // touched from the main thread. The marker exists only once onMapReady has run.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMoveMarker != null) {
                        mMoveMarker.setPosition(point);
                    }
                }
            });

        }

        }
    }

    /** Vedio完成后回调 */
    @Override
    public void onStateAutoComplete() {
        // Resets the Jzvd view when playback ends on its own.
        jzvdStd.reset();
        LuLog.d(TAG, "onStateAutoComplete");
    }

    @Override
    public void willEnterFullscreen(boolean landscape){
        // Orientation is only forced for the vlc kernel; for the others this returns without
        // changing orientation.
        if(m_curMediaType.equals(JZMediaType_vlc) == false)
            return;
        if( landscape){
            JZUtils.setRequestedOrientation(mContext, Jzvd.FULLSCREEN_ORIENTATION);
        }else{
            JZUtils.setRequestedOrientation(mContext, Jzvd.NORMAL_ORIENTATION);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only in vlc mode does a rotation rebuild the surrounding UI here.
        if(m_curMediaType.equals(JZMediaType_vlc) == false)
            return;
        checkScreenOrigination(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }
    /**
     * inLandscape true means landscape. Landscape hides the status bar, system UI, title, tool bar
     * and map. Portrait shows them again, and shows the map only when there is GPS data.
     */
    public void checkScreenOrigination(boolean inLandscape) { //屏幕翻转改变大小
        if (!inLandscape) {
            LuLog.d(TAG, "default is landscape false");
            isLandscape = false;
            JZUtils.showStatusBar(mContext);
            JZUtils.showSystemUI(mContext);
            titleBar.setVisibility(View.VISIBLE);
            findViewById(R.id.port_tool_layout).setVisibility(View.VISIBLE);
            if (hasGPSData == false) {
                findViewById(R.id.map).setVisibility(View.GONE);
            }else{
                findViewById(R.id.map).setVisibility(View.VISIBLE);
            }
        } else {
            LuLog.d(TAG, "default is landscape true");
            isLandscape = true;
            JZUtils.hideStatusBar(mContext);
            JZUtils.hideSystemUI(mContext);
            titleBar.setVisibility(View.GONE);
            findViewById(R.id.port_tool_layout).setVisibility(View.GONE);
            findViewById(R.id.map).setVisibility(View.GONE);
        }
        relayoutDisplayview();
    }

    /**
     * Sizes the vlc container: full parent in landscape, and in portrait the screen width at a
     * 16:10 ratio.
     */
    public  void relayoutDisplayview()
    {
        if(isLandscape == true)
        {
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            findViewById(R.id.vlc_layout).setLayoutParams(layoutParams);
        }else{
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);

            layoutParams.width = DisplayUtil.widthPixels(mContext);
            // Integer maths: a 1080 px wide screen gives 1080 * 10 / 16 = 675 px of height.
            layoutParams.height =  layoutParams.width * 10 / 16;
            LuLog.e(TAG,"-------onSurfaceTextureSizeChanged = " + layoutParams.width +"x" +layoutParams.height);
            findViewById(R.id.vlc_layout).setLayoutParams(layoutParams);
        }

    }


}
