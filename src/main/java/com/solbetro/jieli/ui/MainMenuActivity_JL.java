/*
 * Runs the app's main menu screen. It picks a layout for the configured OEM, sizes the menu tiles
 * from the screen dimensions, and turns a tile tap into a background probe that finds the
 * connected camera before opening the chosen page. checkDeviceWiFiThread tries the NVT, Jieli and
 * Mstar protocols in turn, writes the result into static Utils fields and preferences, stops any
 * recording, and posts a page code to UiHandler. UiHandler then closes the loading dialog and
 * starts the matching activity. Other parts run a heartbeat check on network changes, ask a push
 * server about newer firmware, create and migrate the local media folders, and shut the app down
 * on a home-key press.
 */
package com.solbetro.jieli.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.garretro.campalviper.R;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.solbetro.jieli.stream.dv.running2.util.LuJieLiDataCenter;
import com.solbetro.mstar.LuMstarDataCenter;
import com.solbetro.roprocam.activity.DeviceFWUpdate;
import com.solbetro.roprocam.activity.DeviceSettingActivity;
import com.solbetro.roprocam.activity.DeviceYoujiActivity;
import com.solbetro.roprocam.activity.DownLoadFileActivity;
import com.solbetro.roprocam.activity.LocalFileActivity;
import com.solbetro.roprocam.activity.MoreActivity;
import com.solbetro.roprocam.activity.PlayerActivity;
import com.solbetro.roprocam.activity.SysApplication;
import com.solbetro.roprocam.service.MyFirebaseInstanceIDService;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.StringUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.WiFiUtil;
import com.solbetro.roprocam.view.ConnectedFailDialog;
import com.solbetro.roprocam.view.LoadingDialog;
import com.solbetro.roprocam.view.LuDashGoMainPartView;
import com.solbetro.roprocam.view.LuMainPartView;
import com.solbetro.roprocam.view.xToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import x1.Studio.Xml.ParseXml;

/**
 * Acts as the click target both for the plain RelativeLayout tiles of the other layouts and for
 * the custom part views of the g_oem_neoline and g_oem_dashgo/g_oem_viper layouts; initView
 * decides which set is wired.
 */
public class MainMenuActivity_JL extends Activity implements View.OnClickListener,LuMainPartView.customClickListener,LuDashGoMainPartView.customClickListener
{
    private Context context;
    /**
     * Page codes travel as Message.what from checkDeviceWiFiThread to UiHandler, so they must stay
     * distinct from the status codes the handler also switches on (1, 7 and 8).
     */
    public static final int g_connect_page_devfile = 2;
    public static final int g_connect_page_firmware = 3;
    public static final int g_connect_page_setting = 4;
    public static final int g_connect_page_liveview = 5;

    
    /**
     * Tiles of the layouts used when the OEM is none of neoline, dashgo or viper; youjiLayout may
     * be missing from the inflated layout.
     */
    private RelativeLayout camerafileLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout playimgLayout;
    private RelativeLayout localfileLayout;
    private RelativeLayout youjiLayout;

    private String Tag="JIELITag";
    
    private LoadingDialog loadingDialog;
    /**
     * Created in onCreate, so it is bound to the main thread and lets the worker threads start
     * activities and show dialogs through it.
     */
    private UiHandler uiHandler;
    private ImageView helpImg;
    /**
     * Layout types are persisted as their decimal string under lastNeolineLayoutPrefence, and
     * lgSetLayout reads the current one to choose which neoline tiles to show.
     */
    public static int LuNeolineLayoutType_all = 0;
    public static int LuNeolineLayoutType_no_video_gps = 1;
    public static int LuNeolineLayoutType_no_gps = 2;
    private int mNeolineLayoutType = MainMenuActivity_JL.LuNeolineLayoutType_no_video_gps;     //0-all / 1-no video gps / 2-no gps
    /**
     * Base URL for the push and firmware endpoints; the host comes from the vendor.fw.address
     * system property and falls back to the built-in default when the property is unset.
     */
    private String pushServerUrl = "http://" + System.getProperty("vendor.fw.address", "fw.vendor.example:8080") + "/DgsServer/";
    private HomeWatcherReceiver mHomeWatcherReceiver = null;
    /**
     * Set by the menu key or a recent-apps broadcast; while true, the next home-key broadcast only
     * clears it instead of closing the app.
     */
    boolean menuOnClick = false;

    /**
     * Cleared by the first onResume of a g_oem_neoline build, so the firmware check runs at most
     * once per activity instance.
     */
    private boolean m_needCheckUpdate = true;
    /**
     * Kept between probes: a Jieli device that reports negative total space leaves the previous
     * value in place.
     */
    private boolean mHasSDCard = false;
    /**
     * Kept so onDestroy can unregister the same callback object.
     */
    private ConnectivityManager.NetworkCallback mNetCallback = null;

    private LuMainPartView m_devFileView,m_localFileView,m_updateView,m_settingView,m_playView;

    private LuDashGoMainPartView m_dashgo_devFileView,m_dashgo_localFileView,m_dashgo_youjiView,m_dashgo_settingView,m_dashgo_playView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Each OEM has its own layout, and the view ids that initView and lgSetLayout look up must
        // exist in the one chosen here.
        if(Utils.g_current_oem == Utils.g_oem_ringdc)
        {
            setContentView(R.layout.activity_main2);
        }
        else if(Utils.g_current_oem == Utils.g_oem_myhdc)
        {
           setContentView(R.layout.activity_main_myhdc);
        }
        else if(Utils.g_current_oem == Utils.g_oem_dashgo || Utils.g_current_oem == Utils.g_oem_viper)
        {
            setContentView(R.layout.activity_main_dashgo);
        }
        else if(Utils.g_current_oem == Utils.g_oem_neoline)
        {
            setContentView(R.layout.activity_main_neoline2);
        }
        context = this;
        // Permissions are requested and the local folders made before the views are bound;
        // initView ends with lgSetLayout, which needs the bound tile views.
        FileUtil.requesyAllPermissions(this);
        initLocalDir();
        // From API 19 on, the status and navigation bars are made translucent so the layout draws
        // behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        initView();
        uiHandler = new UiHandler();
        loadingDialog = new LoadingDialog(context, R.layout.dialog_loading);
        try{
            // Layouts without a helpImg view give null here, so setting the listener throws and
            // the empty catch leaves the screen without a help button.
            helpImg = (ImageView)findViewById(R.id.helpImg);
            helpImg.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(MainMenuActivity_JL.this,MoreActivity.class);
                    startActivity(intent);
                }
            });
        }catch (Exception e)
        {
        
        }
        // SocketService is started here and stopped in onDestroy, which also raises its static
        // stop flag.
        Intent intent = new Intent();
        intent.setClass(this, SocketService.class);
        startService(intent);
        MyFirebaseInstanceIDService.onTokenRefresh();
        
        SysApplication.getInstance().addActivity(this);

        // 注册一个receiver,监听系统中的Home键
        mHomeWatcherReceiver = new HomeWatcherReceiver();
        // The Home key is detected through ACTION_CLOSE_SYSTEM_DIALOGS; from Android O onward the
        // three-argument overload with RECEIVER_EXPORTED is used for registration.
        IntentFilter intentFilter = new IntentFilter
            (Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mHomeWatcherReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        }else{
            registerReceiver(mHomeWatcherReceiver, intentFilter);
        }

        final ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        //监听网络连接信息
        mNetCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                // Any capability change or lost network reruns checkNetworkState, which does
                // nothing unless the detected device is NVT with model 1.
                super.onCapabilitiesChanged(network, networkCapabilities);

                LuLog.d("mainativity","onCapabilitiesChanged");
                checkNetworkState();
            }
            @Override
            public void onLost(Network network) {
                super.onLost(network);
                if(cm != null)
                {
                    checkNetworkState();
                }
            }

        };

        // The request is built with no added capabilities or transports before the callback is
        // registered.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        if(cm != null)
        {
            cm.registerNetworkCallback(builder.build(),mNetCallback);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the thread starts, so a second resume of the same instance
        // does not start another update check.
        if(Utils.g_current_oem == Utils.g_oem_neoline && m_needCheckUpdate)
        {
            m_needCheckUpdate = false;
            Thread UpdateThread = new Thread(new checkUpdateThread());
            UpdateThread.start();
        }
        // Tile geometry is recomputed on every resume; for neoline this also re-reads the layout
        // type from the SSID or preferences.
        Utils.rebindNetwork();
        lgSetLayout();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LuLog.d("MainActivity",
                "onStop.....");
    }

    @Override
    protected void onDestroy() {

        // Teardown order: disconnect the Mstar device, wait one second on the calling thread, stop
        // SocketService, then unregister the home receiver and the network callback.
        super.onDestroy();
        LuLog.d("MainActivity",
                "is destroyed.....111");
        try{
            LuMstarDataCenter.disconnectDevice();
            LuLog.d("MainActivity",
                    "is destroyed.....222");
        }catch (Exception e)
        {
            // When the direct disconnect throws, it is retried once on a new thread whose result
            // is not awaited.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LuMstarDataCenter.disconnectDevice();
                    LuLog.d("MainActivity",
                            "is destroyed.....222");
                }
            }).start();
        }
        LuLog.d("MainActivity",
                "is destroyed.....333");
        try {
            Thread.sleep(1000);  //延迟1S 退出
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        LuLog.d("MainActivity",
                "is destroyed.....4444");
        //释放资源
        Intent intent=new Intent();
        intent.setClass(this,SocketService.class);
        stopService(intent);
        SocketService.stop = true;

        // Each unregister has its own try, so a failure in the first still lets the second run.
        if (mHomeWatcherReceiver != null) try {
            //  注销receiver
            unregisterReceiver(mHomeWatcherReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mNetCallback != null) try {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(mNetCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    //返回键操作
    @Override 
    public void onBackPressed()
    {
        // After the default back handling, the phone drops the Wi-Fi link when the current SSID,
        // with its first and last characters removed, starts with one of the four listed prefixes;
        // other networks stay connected.
        super.onBackPressed();
        String connectedSSID = WiFiUtil.getConnectedSSID(context);
        if(connectedSSID!=null&&!"".equals(connectedSSID)){
            // substring(1, length - 1) drops one character at each end, so a 10-character value
            // yields its middle 8; HomeWatcherReceiver repeats the same stripping and prefix test.
            String devName = connectedSSID.substring(1, connectedSSID.length() - 1);
            if(devName.startsWith("HDC100")||devName.startsWith("HDC200")||devName.startsWith("HDC300")||devName.startsWith("HDC400")){
                WiFiUtil.disconnect(context);
            }
        }
    }

    /**
     * Only NVT devices with g_deviceModel 1 are heart-beat checked, a model set by
     * checkDeviceWiFiThread from the identify string. isCheckingConnect lets just one probe thread
     * run: calls made while it is set return at once.
     */
    private void checkNetworkState()
    {
        if(Utils.g_deviceType == Utils.LuDeviceType_nvt && Utils.g_deviceModel == 1)
        {
            if(isCheckingConnect)
            {
                return;
            }
            isCheckingConnect = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A single empty reply is retried after 500 ms; only two empty replies in a
                    // row send the com.jia.Socket.ReceiveStr broadcast with action HeartBeat and
                    // content disconnect.
                    String str = HttpUtils.submitGetDataTimeOut(HttpUtils.HeartStack);
                    if("".equals(str))
                    {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        str = HttpUtils.submitGetDataTimeOut(HttpUtils.HeartStack);
                        if("".equals(str))
                        {
                            Intent intent = new Intent("com.jia.Socket.ReceiveStr");
                            intent.putExtra("action", "HeartBeat");
                            intent.putExtra("content","disconnect");
                            sendBroadcast(intent);
                        }
                        // The flag is cleared on both the failure and the success path so the next
                        // network change can start a new probe.
                        isCheckingConnect = false;
                    }
                    else
                    {
                        isCheckingConnect = false;
                    }
                }
            }).start();
        }
    }

    /**
     * True while a heartbeat probe thread is running; it is set by the callback thread and cleared
     * by the probe thread.
     */
    private boolean isCheckingConnect = false;


    /**
     * Classifies the given capabilities for logging only: Wi-Fi or Wi-Fi Aware, cellular or
     * Ethernet, or other when the internet capability is present, and a failure line when it is
     * absent; no state changes.
     */
    private void checkNetworkCapabilities(NetworkCapabilities networkCapabilities)
    {
        if(networkCapabilities == null)
        {
            LuLog.d("mainativity","networkCapabilities is null");
            return;
        }
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
        {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE))
            {
                LuLog.d("mainativity","WIFI network");
            }
            else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                LuLog.d("mainativity","mobile network");
            } else {
                LuLog.d("mainativity","unknown network");
            }
        } else {
            LuLog.d("mainativity","网络连接失败");
        }
    }


    //根据连接的设备区分主界面布局
    public void checkNeolineGPSState()
    {
        // Sets mNeolineLayoutType from the connected SSID when it contains one of the listed model
        // substrings and persists the choice; for any other SSID, or none, it restores the last
        // persisted type, defaulting to LuNeolineLayoutType_no_video_gps. Within a match, the
        // full-feature substrings are tested first, then the no-video ones, and every other listed
        // match becomes no_gps.
        String  lastNeolineLayoutType = "";
        String ssid = WiFiUtil.getConnectedSSID(context);
        if(ssid != null)
        {
            if(ssid.contains("Wide_S6x")||ssid.contains("Wide_S61")||ssid.contains("G_Tech_X75")||
                    ssid.contains("G_Tech_X73")||ssid.contains("G_Tech_X78")||ssid.contains("G_Tech_X34")||
                    ssid.contains("G_Tech_X33")||ssid.contains("G_Tech_X38")||ssid.contains("G_Tech_X54"))
            {
                //视频+ GPS
                if(ssid.contains("G_Tech_X75")||ssid.contains("G_Tech_X38"))
                {
                    mNeolineLayoutType = LuNeolineLayoutType_all;
                }
                //无视频 无GPS
                else if(ssid.contains("G_Tech_X34")||ssid.contains("G_Tech_X33"))
                {
                    mNeolineLayoutType = LuNeolineLayoutType_no_video_gps;
                }
                else
                {
                    //有视频 无GPS
                    mNeolineLayoutType = LuNeolineLayoutType_no_gps;
                }
                // Stored as the constant's decimal string, e.g. "2" for no_gps, which the else
                // branches turn back into an int with Integer.valueOf.
                Utils.setValueToPrefrence(context,Utils.lastNeolineLayoutPrefence,String.valueOf(mNeolineLayoutType));
            }
            else
            {
                lastNeolineLayoutType = Utils.getValueFromPrefrence(context,Utils.lastNeolineLayoutPrefence);
                LuLog.d("neoline","last layout: "+ lastNeolineLayoutType);
                // An empty stored string means no type was saved yet, so the default is used.
                if(!lastNeolineLayoutType.isEmpty())
                {
                    mNeolineLayoutType = Integer.valueOf(lastNeolineLayoutType);
                }
                else
                {
                    mNeolineLayoutType = LuNeolineLayoutType_no_video_gps;
                }
            }
        }
        else
        {
            lastNeolineLayoutType = Utils.getValueFromPrefrence(context,Utils.lastNeolineLayoutPrefence);
            if(!lastNeolineLayoutType.isEmpty())
            {
                mNeolineLayoutType = Integer.valueOf(lastNeolineLayoutType);
            }
            else
            {
                mNeolineLayoutType = LuNeolineLayoutType_no_video_gps;
            }
        }
    }

    /**
     * Places the menu tiles by passing screen-derived rectangles to Utils.setViewFLayout. Dashgo
     * and viper get a 2x2 grid with a centred round play button and four divider lines, neoline
     * gets one of three stacks chosen by checkNeolineGPSState, and other OEMs keep their XML
     * layout. It needs initView to have bound the part views and is called from initView, onResume
     * and, for neoline, after a device is detected.
     */
    private void lgSetLayout()
    {
        if(Utils.g_current_oem == Utils.g_oem_dashgo || Utils.g_current_oem == Utils.g_oem_viper)
        {
            int radio;
            int width = Utils.getScreenWidth(context);
            int height = Utils.getScreenHeight(context);
            LuLog.d("geometry","width = "+width+" height = "+height);
            float x = 0,y = 0,w = width,h = height;
            // Each quadrant is half the screen in each direction, using integer division: on a
            // 1080 x 2208 screen w = 540 and h = 1104, giving tiles at (0,0), (540,0), (0,1104)
            // and (540,1104).
            w = width/2;
            h = height/2;
            Utils.setViewFLayout(x,y,w,h,m_dashgo_devFileView);

            x = w;
            y = 0;
            Utils.setViewFLayout(x,y,w,h,m_dashgo_localFileView);

            x = 0;
            y = h;
            Utils.setViewFLayout(x,y,w,h,m_dashgo_youjiView);

            x = w;
            y = h;
            Utils.setViewFLayout(x,y,w,h,m_dashgo_settingView);

            // The play button is a square half the screen wide, centred: for 1080 x 2208, playSize
            // = 540, playX = 270 and playY = (2208 - 540) / 2 = 834, so it spans 270..810 across
            // and 834..1374 down.
            int playSize = width/2;
            int playX = width/4;
            int playY = (height - playSize)/2;
            Rect playRect = new Rect(playX,playY,playX+playSize,playY+playSize);
            Utils.setViewFLayout(playRect.left,playRect.top,playRect.width(),playRect.height(),m_dashgo_playView);
            // radio scales a 3-pixel stroke to screen width by integer division (3 at 1080, 4 at
            // 1440); it is passed to Utils.setRadius with half the play width and is also the
            // thickness of the four divider lines.
            radio = width*3/1080;
            Utils.setRadius(0xAAFFFFFF,radio,0xAAFFFFFF,playRect.width()/2,m_dashgo_playView);
            FrameLayout topline = (FrameLayout)findViewById(R.id.topLine);
            // The top line runs from the screen top to the play button, shifted left by half its
            // thickness: at width 1080 and radio 3, x = 540 - 1 = 539 because radio/2 is 1 in
            // integer arithmetic.
            x = width/2 - radio/2;
            y = 0;
            w = radio;
            h = playRect.top;
            Utils.setViewFLayout(x,y,w,h,topline);

            FrameLayout bottomline = (FrameLayout)findViewById(R.id.bottomLine);
            x = width/2 - radio/2;
            y = playRect.bottom;
            w = radio;
            h = height - playRect.bottom;
            Utils.setViewFLayout(x,y,w,h,bottomline);

            // The side lines sit at the play button's vertical centre and fill the gaps to the
            // screen edges; with the numbers above, centerY is (834 + 1374) / 2 = 1104, so the
            // left line spans 0..270 at y = 1103.
            FrameLayout leftline = (FrameLayout)findViewById(R.id.leftLine);
            x = 0;
            y = playRect.centerY()-radio/2;
            w = playRect.left;
            h = radio;
            Utils.setViewFLayout(x,y,w,h,leftline);

            FrameLayout rightline = (FrameLayout)findViewById(R.id.rightLine);
            x = playRect.right;
            y = playRect.centerY()-radio/2;
            w = width - playRect.right;
            h = radio;
            Utils.setViewFLayout(x,y,w,h,rightline);

        }
        else if(Utils.g_current_oem == Utils.g_oem_neoline)
        {
            int width = Utils.getScreenWidth(context);
            int height = Utils.getScreenHeight(context);
            // The layout type must be refreshed before the branch below reads it.
            checkNeolineGPSState();
            ImageView bgImg = (ImageView)findViewById(R.id.bgImageView);
            if(mNeolineLayoutType == LuNeolineLayoutType_all || mNeolineLayoutType == LuNeolineLayoutType_no_gps)
            {
                // Heights are fractions of 2208: two rows of 789 around a 630 play strip add up to
                // exactly 2208, so on a 2208-high screen the rows start at y = 0, 789 and 1419; on
                // other heights each part is rounded down on its own.
                float x = 0,y = height*1/3,w = width/2,h = height*789/2208;
                LuLog.d("geometry","width = "+width+" height = "+height);

                // The grid variants use vertical tile content; the three-row variant below
                // switches the same three views to horizontal.
                m_devFileView.setHorizontalLayout(false);
                m_localFileView.setHorizontalLayout(false);
                m_settingView.setHorizontalLayout(false);

                x = 0;
                y = 0;
                w = width/2;
                h = height*789/2208;
                Utils.setViewFLayout(x,y,w,h,m_devFileView);

                x = width/2;
                y = 0;
                w = width/2;
                h = height*789/2208;
                Utils.setViewFLayout(x,y,w,h,m_localFileView);

                x = 0;
                y = h;
                w = width;
                h = height*630/2208;
                Utils.setViewFLayout(x,y,w,h,m_playView);
                // With all features the bottom row splits between settings and firmware update;
                // without GPS the settings tile takes the full width and the update tile is
                // hidden.
                if(mNeolineLayoutType == LuNeolineLayoutType_all)
                {
                    x = 0;
                    y += h;
                    w = width/2;
                    h = height*789/2208;
                    Utils.setViewFLayout(x,y,w,h,m_settingView);

                    x = width/2;
                    y += 0;
                    w = width/2;
                    h = height*789/2208;
                    Utils.setViewFLayout(x,y,w,h,m_updateView);

                    m_updateView.setVisibility(View.VISIBLE);
                    m_playView.setVisibility(View.VISIBLE);
                    bgImg.setImageResource(R.mipmap.main_bg_neoline);
                }
                else if(mNeolineLayoutType == LuNeolineLayoutType_no_gps)
                {
                    x = 0;
                    y += h;
                    w = width;
                    h = height*789/2208;
                    Utils.setViewFLayout(x,y,w,h,m_settingView);

                    m_updateView.setVisibility(View.GONE);
                    m_playView.setVisibility(View.VISIBLE);
                    bgImg.setImageResource(R.mipmap.main_bg_neoline_nogps);
                }

            }
            else
            {
                // Without video and GPS only three full-width rows remain, each a third of the
                // height: on 2208 pixels they start at 0, 736 and 1472, and the update and play
                // tiles are hidden.
                float x = 0,y = 0,w = width,h = height*1/3;
                Utils.setViewFLayout(x,y,w,h,m_devFileView);
                x = 0;
                y = height*1/3;
                w = width;
                h = height*1/3;
                Utils.setViewFLayout(x,y,w,h,m_localFileView);
                x = 0;
                y = 2*(height*1/3);
                w = width;
                h = height*1/3;
                Utils.setViewFLayout(x,y,w,h,m_settingView);

                m_devFileView.setHorizontalLayout(true);
                m_localFileView.setHorizontalLayout(true);
                m_settingView.setHorizontalLayout(true);

                m_updateView.setVisibility(View.GONE);
                m_playView.setVisibility(View.GONE);
                bgImg.setImageResource(R.mipmap.main_bg_neoline_no_video_gps);
            }
        }
    }

    /**
     * Binds the tile views of the active OEM layout, makes this activity their click target and,
     * for the two OEMs whose tiles are placed in code, runs lgSetLayout. The part-view ids used in
     * both custom branches map to the same onClick cases.
     */
    public void initView()
    {
        if(Utils.g_current_oem == Utils.g_oem_neoline)
        {
            m_devFileView = (LuMainPartView)findViewById(R.id.devFileView);
            String title = getString(R.string.main_menu_camerafile);
            // For Russian locales the spaces in the two file titles become line breaks, so each
            // word of the title starts its own line.
            String language = getResources().getConfiguration().locale.getLanguage();
            if(language.startsWith("ru"))
            {
                title = title.replace(" ","\n");
            }
            m_devFileView.setTitleAndImage(title,R.mipmap.root_devfile_icon);

            m_localFileView = (LuMainPartView)findViewById(R.id.localFileView);
            title = getString(R.string.main_menu_localfile);
            if(language.startsWith("ru"))
            {
                title = title.replace(" ","\n");
            }
            m_localFileView.setTitleAndImage(title,R.mipmap.root_localfile_icon);

            m_updateView = (LuMainPartView)findViewById(R.id.firmwareView);
            m_updateView.setTitleAndImage(getString(R.string.root_firmware),R.mipmap.root_update_icon);

            m_settingView = (LuMainPartView)findViewById(R.id.devSettingView);
            m_settingView.setTitleAndImage(getString(R.string.main_menu_setting),R.mipmap.root_setting_icon);

            m_playView = (LuMainPartView)findViewById(R.id.playView);
            // The play tile gets only an icon, with an empty title.
            m_playView.setTitleAndImage("",R.mipmap.root_play_icon);

            m_devFileView.setCustomClickListener(this);
            m_localFileView.setCustomClickListener(this);
            m_updateView.setCustomClickListener(this);
            m_settingView.setCustomClickListener(this);
            m_playView.setCustomClickListener(this);

            lgSetLayout();

        }
        else if(Utils.g_current_oem == Utils.g_oem_dashgo || Utils.g_current_oem == Utils.g_oem_viper)
        {
            m_dashgo_devFileView = (LuDashGoMainPartView)findViewById(R.id.devFileView);
            m_dashgo_devFileView.setTitle(getString(R.string.main_menu_camerafile));

            m_dashgo_localFileView = (LuDashGoMainPartView)findViewById(R.id.localFileView);
            m_dashgo_localFileView.setTitle(getString(R.string.main_menu_localfile));

            m_dashgo_youjiView = (LuDashGoMainPartView)findViewById(R.id.youjiView);
            m_dashgo_youjiView.setTitle(getString(R.string.main_menu_youji));

            m_dashgo_settingView = (LuDashGoMainPartView)findViewById(R.id.devSettingView);
            m_dashgo_settingView.setTitle(getString(R.string.main_menu_setting));

            m_dashgo_playView = (LuDashGoMainPartView)findViewById(R.id.playView);
            m_dashgo_playView.setTitle(getString(R.string.main_menu_myrecord));

            m_dashgo_devFileView.setCustomClickListener(this);
            m_dashgo_localFileView.setCustomClickListener(this);
            m_dashgo_youjiView.setCustomClickListener(this);
            m_dashgo_settingView.setCustomClickListener(this);
            m_dashgo_playView.setCustomClickListener(this);

            lgSetLayout();
        }
        else
        {
            camerafileLayout = (RelativeLayout) findViewById(R.id.camerafileLayout);
            localfileLayout = (RelativeLayout) findViewById(R.id.localfileLayout);
            settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);
            camerafileLayout.setOnClickListener(this);
            localfileLayout.setOnClickListener(this);
            settingLayout.setOnClickListener(this);

            playimgLayout = (RelativeLayout) findViewById(R.id.playimgLayout);
            playimgLayout.setOnClickListener(this);

            // youjiLayout is looked up inside a try because some of these layouts lack it; the
            // null result then throws on setOnClickListener and is ignored.
            try {
                youjiLayout = (RelativeLayout) findViewById(R.id.youjiLayout);
                youjiLayout.setOnClickListener(this);
            }catch (Exception e)
            {

            }
        }
    }

    /**
     * Each tap first recreates any missing local folder. Taps that need the camera show the
     * loading dialog and start checkDeviceWiFiThread with a page code, and UiHandler later closes
     * the dialog and opens the page; the local-file and youji tiles open at once without a probe.
     */
    @Override
    public void onClick(View v) {
        initLocalDir();
        switch (v.getId()) {
            case R.id.camerafileLayout:
            case R.id.devFileView:
                loadingDialog.showDialog();
                new Thread(new checkDeviceWiFiThread(g_connect_page_devfile)).start();
                break;
            case R.id.localfileLayout:
            case R.id.localFileView:
                Intent intent = new Intent(MainMenuActivity_JL.this, LocalFileActivity.class);
                this.startActivity(intent);
                break;
            case R.id.settingLayout:
            case R.id.devSettingView:
                loadingDialog.showDialog();
                new Thread(new checkDeviceWiFiThread(g_connect_page_setting)).start();
                break;
            case R.id.playimgLayout:
            case R.id.playView:
                loadingDialog.showDialog();
                new Thread(new checkDeviceWiFiThread(g_connect_page_liveview)).start();
                break;
            case R.id.firmwareView:
                // The probe is skipped only when both the stored device SSID and firmware version
                // are non-empty, as after an earlier detection; otherwise the probe runs and
                // UiHandler handles g_connect_page_firmware.
                String curSSID  = Utils.getValueFromPrefrence(context, Utils.curDeviceSSIDPrefence);
                String curVersion = Utils.getValueFromPrefrence(context, Utils.curDeviceVersionPrefence);
                LuLog.i("MainMenu", "curSSID:" + curSSID + "，curVersion" + curVersion);
                if (!StringUtil.isNotEmpty(curSSID) || (!StringUtil.isNotEmpty(curVersion))) {
                    loadingDialog.showDialog();
                    new Thread(new checkDeviceWiFiThread(g_connect_page_firmware)).start();
                } else {
                    startActivity(new Intent(context, DeviceFWUpdate.class));
                }
                break;
            case R.id.youjiLayout:
            case R.id.youjiView:
                startActivity(new Intent(context, DeviceYoujiActivity.class));
                break;
            default:
                break;
        }

    }

    /**
     * Shares the log file at LuLog.logpath through the system chooser as text/plain, using a URI
     * from Utils.getFileUriForPath; when the path is null or the file is missing, a toast asks for
     * logging to be turned on and the app restarted.
     */
    void debugAction()
    {
        if(LuLog.logpath != null && (new File(LuLog.logpath)).exists())
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_STREAM,Utils.getFileUriForPath(context,LuLog.logpath));

            startActivity(Intent.createChooser( intent,""));
        }else{
            xToast.makeText(context,"Pls 'Open Log', and relaunch app").show();
        }
    }
    /**
     * Shows the connection-failed dialog with a guide image picked by the default locale's
     * language (Russian, Czech, else English); confirm opens the system Wi-Fi settings, while
     * cancel or an outside tap only dismisses it.
     */
    public void showNotConnect(){
        ConnectedFailDialog.Builder builder = new ConnectedFailDialog.Builder(context);
        builder.setConfirmButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        builder.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        String locale = Locale.getDefault().getLanguage();
        LuLog.i("MainMenu", "locale:" + locale);
        if(locale.startsWith("ru")){
            builder.setImgId(R.mipmap.connect_guide_ru);
        }else if(locale.startsWith("cs")){
            builder.setImgId(R.mipmap.connect_guide_cs);
        }else{
            builder.setImgId(R.mipmap.connect_guide_en);
        }
        ConnectedFailDialog dialog = builder.create();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The window is 80% of the screen width, and its height is that width times 1209/805 plus
        // a fixed margin: on a 1080-pixel screen width = 864 and height = 864 * 1209 / 805 = 1297
        // plus general_margin_40.
        p.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        p.height = p.width * 1209 / 805 + (int) getResources().getDimension(R.dimen.general_margin_40);
        LuLog.d("aligmn","width = "+p.width +" height = "+p.height);
        p.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(p);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        dialog.show();
    }

    /**
     * Registers a push token with the appUserRegister endpoint; on retCode 0 it saves the returned
     * id and pushToken to preferences. Nothing is posted unless a firmware version is stored.
     */
    class registTokenThread implements Runnable{
        private String token;
        public registTokenThread(String token) {
            this.token = token;
        }

        @Override
        public void run() {
            String url = pushServerUrl + "push/api/appUserRegister";

            HashMap<String, String> map = new HashMap<>();
            map.put("userType","1");
            map.put("pushToken",token);

            String curVersion = Utils.getValueFromPrefrence(context, Utils.curDeviceVersionPrefence);
            if(StringUtil.isNotEmpty(curVersion)){
                // The stored version is split at a fixed offset: its first six characters go out
                // as the model and the rest as the version, so "ABCDEF1.0" sends ABCDEF and 1.0.
                String firmmodel = curVersion.substring(0,6);
                String firmVersion = curVersion.substring(6);
                map.put("firmWareModel",firmmodel);
                map.put("firmWareVersion",firmVersion);
                String locale = getResources().getConfiguration().locale.getLanguage();

                // Language codes sent here: 1 for a language ending in zh, 3 for ru, 0 otherwise;
                // checkUpdateThread uses its own mapping.
                if(locale.endsWith("zh")){
                    map.put("sysLanguage","1");
                }
                else if(locale.endsWith("ru"))
                {
                    map.put("sysLanguage","3");
                }else{
                    map.put("sysLanguage","0");
                }
                String result = HttpUtils.submitPostData(url,map,"UTF-8");
                LuLog.d("IDService", "registTokenThread:"+result);
                if(StringUtil.isNotEmpty(result)){
                    // The reply is parsed with fastjson, retCode is cast to Integer, and only a
                    // code of 0 stores the returned values.
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    if((Integer)jsonObject.get("retCode") == 0){
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String id = dataObject.get("id").toString();
                        String pushToken = (String)dataObject.get("pushToken");
                        Utils.setValueToPrefrence(context, Utils.pushIdPrefence, id);
                        Utils.setValueToPrefrence(context, Utils.pushTokenPrefence, pushToken);
                    }
                }
            }
        }
    }

    /**
     * Updates an existing push registration by id with a new token through appUserUpdate. The
     * guard needs a stored version of at least six characters because the model is its first six.
     * On retCode 0 it saves the id and token passed in, not values from the reply.
     */
    class updateTokenThread implements Runnable{
        private String token;
        private String id;
        public updateTokenThread(String id,String token) {
            this.id = id;
            this.token = token;
        }

        @Override
        public void run() {
            String url = pushServerUrl + "push/api/appUserUpdate";

            HashMap<String, String> map = new HashMap<>();
            map.put("id",id);
            map.put("pushToken",token);

            String curVersion = Utils.getValueFromPrefrence(context, Utils.curDeviceVersionPrefence);
            if(StringUtil.isNotEmpty(curVersion)&&curVersion.length()>=6){
                String firmmodel = curVersion.substring(0,6);
                String firmVersion = curVersion.substring(6);
                map.put("firmWareModel",firmmodel);
                map.put("firmWareVersion",firmVersion);
                String locale = getResources().getConfiguration().locale.getLanguage();
                if(locale.endsWith("zh")){
                    map.put("sysLanguage","1");
                }
                else if(locale.endsWith("ru"))
                {
                    map.put("sysLanguage","3");
                }else{
                    map.put("sysLanguage","0");
                }
                String result = HttpUtils.submitPostData(url,map,"UTF-8");
                LuLog.d("IDService", "updateTokenThread:"+result);
                if(StringUtil.isNotEmpty(result)){
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    if((Integer)jsonObject.get("retCode") == 0){
                        Utils.setValueToPrefrence(context, Utils.pushIdPrefence, id);
                        Utils.setValueToPrefrence(context, Utils.pushTokenPrefence, token);
                    }
                }
            }
        }
    }
    /**
     * Template for the newest-firmware query, whose xxxFM and xxxLang placeholders
     * checkUpdateThread replaces; it is built from pushServerUrl during field initialization, so
     * pushServerUrl must stay declared above it.
     */
    private String getNewestVersion = pushServerUrl + "push/api/getNewestVersion?firmWareModel=xxxFM&sysLanguage=xxxLang";
    /**
     * Asks the push server for the newest firmware of the stored device model and posts code 8 to
     * UiHandler when the reported versionNumber differs both from the installed version and from
     * the UPLOADVersion preference.
     */
    class checkUpdateThread implements Runnable{

        @Override
        public void run() {
            String curVersion = Utils.getValueFromPrefrence(MainMenuActivity_JL.this.context, Utils.curDeviceVersionPrefence);
            if(!"".equals(curVersion)&&curVersion!=null){
                // The stored version must contain an underscore: for "M1_2.0_x" the model is M1
                // and the installed version 2.0, and any further parts are ignored.
                if(curVersion.split("_").length>=2){
                    String oldModel = curVersion.split("_")[0];
                    String installedVersion = curVersion.split("_")[1];
                    String locale = Locale.getDefault().getLanguage();
                    LuLog.i("MainMenu", "locale:" + locale);
                    // Language codes for this query: 3 for ru, 4 for vi, 1 for zh, and 2 for any
                    // other language.
                    String lang ="2";
                    if(locale.startsWith("ru")){
                        lang = "3";
                    }else if(locale.startsWith("vi")){
                        lang = "4";
                    }else if(locale.startsWith("zh")){
                        lang = "1";
                    }
                    String response = HttpUtils.submitGetData(getNewestVersion.replace("xxxFM",oldModel).replace("xxxLang",lang));
                    if(StringUtil.isNotEmpty(response)){
                        // Parse errors and any other exception in this block end the check
                        // silently, with no prompt.
                        try{
                            JSONObject data = JSONObject.parseObject(response).getJSONObject("data");
                            if(data!=null){
                                String newversionNumber = data.getString("versionNumber");
                                if(!newversionNumber.equals(Utils.getValueFromPrefrence(MainMenuActivity_JL.this.context, "UPLOADVersion")) && !newversionNumber.equals(installedVersion)){
                                    MainMenuActivity_JL.this.uiHandler.sendEmptyMessage(8);

                                }
                            }
                        }catch (Exception e){}
                    }
                }

            }
        }
    }
    
    /**
     * Created in onCreate with the no-argument constructor, which binds the creating thread's
     * Looper, so messages are handled on the main thread. Every message closes the loading dialog
     * before its code is handled, including codes that open nothing.
     */
    class UiHandler extends Handler
    {
        public UiHandler()
        {

        }
        public UiHandler(Looper looper)
        {
            super(looper);
        }
        
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // msg.what is either a page code from checkDeviceWiFiThread or one of the status codes
            // 1, 7 and 8.
            int pageIndex = msg.what;
            loadingDialog.closeDialog();
            
            switch (pageIndex) {
                case g_connect_page_devfile:
                {
	                // arg1 is 1 when the device was found recording or is Mstar; the page then
	                // receives isRecord = true.
	                int needstop = msg.arg1;
	                Intent intent = new Intent(context, DownLoadFileActivity.class);
	                if(needstop == 1)
	                {
	                    intent.putExtra("isRecord", true);
	                }
	                startActivity(intent);
                }
                break;
                case g_connect_page_setting:
                {
	                int needstop = msg.arg1;
	                Intent intent = new Intent(context, DeviceSettingActivity.class);
	                Bundle bundle = new Bundle();
	                intent.putExtras(bundle);
	                if (needstop == 1) {
	                    intent.putExtra("isRecord", true);
	                }
	                startActivity(intent);
                }
                break;
                case g_connect_page_liveview:
                {
                    Intent intent = new Intent(context, PlayerActivity.class);
                    startActivity(intent);
                }
                break;
                // A firmware tap that needed a probe lands here.
                // Jieli devices get a not-supported toast, and others open DeviceFWUpdate.
                case g_connect_page_firmware:
                {
                    if(Utils.g_deviceType == Utils.LuDeviceType_jieli)
                    {
                        LuLog.i(Tag, "杰里youji");
                        Toast.makeText(context, getResources().getString(R.string.notsupport), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        startActivity(new Intent(context, DeviceFWUpdate.class));
                    }
                }
                break;
                // Code 1 comes from checkDeviceWiFiThread when no protocol found a device.
                case 1:
                {
                    LuLog.i(Tag, "未连接到联永设备网络");
                    showNotConnect();
                    break;
                }
                // Code 7 clears the shared connected SSID and shows a disconnect toast.
                case 7:
                {
                  Utils.connectSSID = "";
                  Toast.makeText(context, getResources().getString(R.string.disconnect),Toast.LENGTH_SHORT).show();
                }
                break;
                // Sent by checkUpdateThread; the dialog's single button only closes it.
                case 8: //有新固件时提示
                {
                    new AlertDialog.Builder(context)
                    .setMessage(context.getResources().getString(R.string.firmware_has_new_firmware_tip))
                    .setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                } 
                break;
                default:
                break;
            }
        }
    }
    

    
    /**
     * Finds which protocol the connected camera speaks, starting with the type saved after the
     * last success and falling back to the others. It then records the device in static Utils
     * fields and preferences, syncs the phone clock to it, checks whether it is recording and
     * tells UiHandler which page to open. It runs off the main thread while the loading dialog is
     * shown.
     */
    class checkDeviceWiFiThread extends Thread {

        int toPageIndex;

        public checkDeviceWiFiThread(int pageIndex) {
            this.toPageIndex = pageIndex;
        }

        @Override
        public void run() {
            // The static type and model are reset before probing; the loop below runs until a
            // probe sets g_deviceType or no protocol is left to try.
            Utils.g_deviceType = Utils.LuDeviceType_none;
            Utils.g_deviceModel = 0;
            int deviceType = Utils.LuDeviceType_nvt;
            try{
                // A missing or non-numeric stored type leaves the NVT default, and any value other
                // than the three known types is also mapped to NVT.
                String lastDeviceType = Utils.getValueFromPrefrence(context, Utils.lastDeviceTypePrefence);
                deviceType = Integer.valueOf(lastDeviceType);
            }catch (Exception e){}

            if(deviceType != Utils.LuDeviceType_nvt && deviceType != Utils.LuDeviceType_jieli && deviceType != Utils.LuDeviceType_mstar)
            {
                deviceType = Utils.LuDeviceType_nvt;
            }

            // Each flag turns false once its protocol is tried, so none is probed twice. Example
            // for a g_oem_neoline build whose stored type is Mstar, with no camera answering:
            // Mstar fails, the fallback picks Jieli, then NVT, then deviceType becomes none and
            // the loop ends after three probes.
            boolean isSearchingJieli = true, isSearchingNtk = true ,isSearchingMstar = true;
            //设备的SSID、固件版本和型号标识
            String sSSIDStr = "", sVersionStr = null,sIdentifyStr = null;

            while (Utils.g_deviceType == Utils.LuDeviceType_none && deviceType != Utils.LuDeviceType_none) {

                //检测NVT设备
                if (deviceType == Utils.LuDeviceType_nvt) {
                    ParseXml xml = new ParseXml();
                    String tempStr = "";
                    // For g_oem_dashgo a device counts as NVT only when its identify string has a
                    // fixed prefix and it returns a non-empty version; other OEMs accept any
                    // non-empty version and fetch the identify string afterwards.
                    if(Utils.g_current_oem == Utils.g_oem_dashgo)
                    {
                        String identify = HttpUtils.submitGetData(HttpUtils.GetDeviceIdentify);
                        sIdentifyStr = xml.readStringXmlOutString(identify);
                        LuLog.d("identify","identify is "+sIdentifyStr);
                        if(sIdentifyStr.startsWith("myhdcdragon"))
                        {
                            String str = HttpUtils.submitGetData(HttpUtils.getCurrVersion);
                            sVersionStr = xml.readStringXmlOutString(str);
                            if (!sVersionStr.equals(""))
                            {
                                Utils.g_deviceType = Utils.LuDeviceType_nvt;
                                isSearchingNtk = false;
                                // continue re-tests the loop condition, which is now false because
                                // g_deviceType is set, so the search ends.
                                continue;
                            }
                        }
                    }
                    else
                    {
                        tempStr = HttpUtils.submitGetData(HttpUtils.getCurrVersion);
                        sVersionStr = xml.readStringXmlOutString(tempStr);
                        if (!sVersionStr.equals(""))
                        {
                            Utils.g_deviceType = Utils.LuDeviceType_nvt;
                            String identify = HttpUtils.submitGetData(HttpUtils.GetDeviceIdentify);
                            sIdentifyStr = xml.readStringXmlOutString(identify);
                            LuLog.d("identify","identify is "+sIdentifyStr);
                            isSearchingNtk = false;
                            continue;
                        }
                    }
                    isSearchingNtk = false;
                } else if (deviceType == Utils.LuDeviceType_jieli) {    //检测杰里设备
                    if (LuJieLiDataCenter.shareInstance().connectDevice()) {
                        sVersionStr = LuJieLiDataCenter.shareInstance().getFirmwareVersion();
                        Utils.g_deviceType = Utils.LuDeviceType_jieli;
                        isSearchingJieli = false;
                        continue;
                    }
                    isSearchingJieli = false;
                } else if (deviceType == Utils.LuDeviceType_mstar)
                {
                    // A null result from readDeviceVersionInfo(null) means no Mstar device
                    // answered.
                    sVersionStr = LuMstarDataCenter.readDeviceVersionInfo(null);
                    if(sVersionStr != null)
                    {
                        Utils.g_deviceType = Utils.LuDeviceType_mstar;
                        isSearchingMstar = false;
                        continue;
                    }
                    isSearchingMstar = false;
                }
                //以下为上次连接设备不匹配时的处理方式，区分是否为neoline
                if(isSearchingJieli && (Utils.g_current_oem == Utils.g_oem_neoline || Utils.g_current_oem == Utils.g_oem_dashgo))
                {
                    deviceType = Utils.LuDeviceType_jieli;
                }
                else if(isSearchingNtk)
                {
                    deviceType = Utils.LuDeviceType_nvt;
                }
                else if(isSearchingMstar && (Utils.g_current_oem == Utils.g_oem_neoline || Utils.g_current_oem == Utils.g_oem_viper))
                {
                    deviceType = Utils.LuDeviceType_mstar;
                }
                else
                {
                  deviceType = Utils.LuDeviceType_none;
                }
            }

            if (Utils.g_deviceType != Utils.LuDeviceType_none)
            {
                // Car number support starts on for any found device; only the Mstar branch can
                // turn it off.
                Utils.g_bSupportCarNumber = true;
                if(Utils.g_deviceType == Utils.LuDeviceType_nvt)
                {
                    if(sIdentifyStr != null)
                    {
                        // g_deviceModel from the identify string: 1 for two exact values,
                        // otherwise 3, 4, 5, 7 or 6 by suffix, and no match leaves 0. Model 1 is
                        // the one checkNetworkState heart-beat checks.
                        if(sIdentifyStr.equals("myhdcdragon_d6") || sIdentifyStr.equals("myhdcdragon_R4"))
                        {
                            Utils.g_deviceModel = 1;
                        }
                        else
                        {
                            if(sIdentifyStr.endsWith("_EC2-563"))
                            {
                                Utils.g_deviceModel = 3;
                            }
                            else if(sIdentifyStr.endsWith("_EC2-565"))
                            {
                                Utils.g_deviceModel = 4;
                            }
                            else if(sIdentifyStr.endsWith("_VS100"))
                            {
                                Utils.g_deviceModel = 5;
                            }
                            else if(sIdentifyStr.endsWith("_VS100-565"))
                            {
                                Utils.g_deviceModel = 7;
                            }
                            else if(sIdentifyStr.endsWith("_V108"))
                            {
                                Utils.g_deviceModel = 6;
                            }
                        }
                    }
                    sSSIDStr = HttpUtils.getNVTDeviceSSID(context);
                    // Playback mode entry starts on for NVT; unless the OEM is g_oem_viper, the
                    // three listed version prefixes turn it off, and afterwards a version with the
                    // listed suffix forces it on while model 6 forces it off.
                    Utils.g_bNeedEnterPlayback =true;
                    //Campark、Toguard、G1 固件在wifi下没有回放模式
                    if(Utils.g_current_oem == Utils.g_oem_viper)
                    {
                        Utils.g_bNeedEnterPlayback = true;
                    }
                    else if(sVersionStr.startsWith("Campark") || sVersionStr.startsWith("Toguard")|| sVersionStr.startsWith("G1"))
                    {
                        Utils.g_bNeedEnterPlayback =false;
                    }

                    if(sVersionStr.endsWith("_NT96675"))
                    {
                        Utils.g_bNeedEnterPlayback =true;
                    }else if(Utils.g_deviceModel == 6)
                    {
                        Utils.g_bNeedEnterPlayback =false;
                    }

                    // The device's full setting list fills Commend.settingItemMap; if parsing
                    // yields nothing, a locally saved setting file is parsed instead, and the
                    // Commend init calls run only when the device's own list was non-empty.
                    String allResponse = HttpUtils.submitGetData(HttpUtils.getAll);
                    ParseXml xml = new ParseXml();
                    Commend.settingItemMap = xml.readSettingStrFromXml(allResponse);
                    if (Commend.settingItemMap.size() == 0) {
                        String localAllStr = FileUtil.readLocalSettingFile();
                        LuLog.i("MainMenuxxxx", "localAllStr:" + localAllStr);
                        Commend.settingItemMap = xml.readSettingStrFromXml(localAllStr);
                    } else {
                        Commend.init();
                        Commend.settingIteminit(context);
                        Commend.settingIteminitHigh();
                    }
                    //以下是将手机时间自动写同步到设备中
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    // One yyyy-MM-dd HH:mm:ss string formatted with Locale.US, so digits stay
                    // ASCII, is split at the space: the date part goes to SetDate and the time
                    // part to SetTime.
                    String date = format.format(new Date());
                    String currDate = date.split(" ")[0];
                    String currTime = date.split(" ")[1];
                    HttpUtils.submitGetData(HttpUtils.SetDate + currDate);
                    HttpUtils.submitGetData(HttpUtils.SetTime + currTime);
                }
                else  if(Utils.g_deviceType == Utils.LuDeviceType_jieli)
                {
                    // Jieli devices never enter playback mode, and their SSID is read from the
                    // device rather than through an HTTP query.
                    Utils.g_bNeedEnterPlayback = false;
                    sSSIDStr = LuJieLiDataCenter.shareInstance().getAPSSIDInfo();
                    //以下是将手机时间自动写同步到设备中
                    LuJieLiDataCenter.shareInstance().syncSystemTime();
                }
                else if(Utils.g_deviceType == Utils.LuDeviceType_mstar)
                {
                    // The supported command menu is read into Commend.mstarMenuMap; an SSID with
                    // one listed model substring turns car number support off and another sets
                    // model 2.
                    Commend.mstarMenuMap = LuMstarDataCenter.readSupportCommandMenu();
                    Utils.g_bNeedEnterPlayback = true;
                    sSSIDStr = LuMstarDataCenter.getDeviceSSID();
                    if(sSSIDStr.contains("G_Tech_X38"))
                    {
                       Utils.g_bSupportCarNumber = false;
                    }
                    else if(sSSIDStr.contains("G_Tech_X54"))
                    {
                        Utils.g_deviceModel = 2;
                    }
                    //同步时间到设备
                    LuMstarDataCenter.synchroDateTimeToDevice(new GregorianCalendar());
                }
                LuLog.d("main", "ssid is "+ sSSIDStr);
                // The SSID, firmware version and device type are saved: the type is where the next
                // probe starts, and the SSID and version let the firmware tile skip probing.
                Utils.connectSSID = sSSIDStr;
                Utils.setValueToPrefrence(context, Utils.curDeviceSSIDPrefence, Utils.connectSSID);
                Utils.setValueToPrefrence(context, Utils.curDeviceVersionPrefence, sVersionStr);
                Utils.setValueToPrefrence(context, Utils.lastDeviceTypePrefence, Integer.valueOf(Utils.g_deviceType).toString());
                // The neoline tile layout depends on the SSID, so it is redone on the UI thread
                // once a device is known.
                if(Utils.g_current_oem == Utils.g_oem_neoline)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lgSetLayout();
                        }
                    });
                }

                // Live view opens without a recording check; the other pages first stop any
                // recording.
                if (toPageIndex == g_connect_page_liveview) {        //如果判断为直播模式
                    uiHandler.sendEmptyMessage(toPageIndex);
                } else {
                    int isRecording = 0;
                    if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {      //判断现在是否在录像
                        String result = null;
                        // For NVT mHasSDCard is set true just before the test, so the recording
                        // status is always queried.
                        mHasSDCard = true;

                        if (mHasSDCard) {
                            result = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
                            ParseXml xml = new ParseXml();
                            isRecording = xml.readStringXmlOut(result);
                        }

                    } else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
                        // A negative total space leaves mHasSDCard as it was; zero marks no card,
                        // and isRecording then stays 0.
                        int sdSpace = LuJieLiDataCenter.shareInstance().getTotalSpace();

                        if (sdSpace >= 0) {
                            mHasSDCard = sdSpace > 0;
                        }
                        if (mHasSDCard) {
                            isRecording = LuJieLiDataCenter.shareInstance().localRecordState();
                        }
                    }
                    else if(Utils.g_deviceType == Utils.LuDeviceType_mstar)
                    {
                        // Mstar is always treated as recording, so its pages get arg1 = 1; opening
                        // settings also switches the device into setting mode first.
                        isRecording = 1;
                        if(toPageIndex == g_connect_page_setting)
                        {
                            LuMstarDataCenter.enterSettingMode(true);
                        }
                    }

                    if (isRecording == 0)       //没有录像就进入相应的页面
                    {
                        uiHandler.sendEmptyMessage(toPageIndex);
                    } else       //如果有在录像，就停止录像再进入相应的页面
                    {
                        // NVT gets a RecordStop request and Jieli a stop-record command whose
                        // reply is not awaited before the page message is sent.
                        if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                            HttpUtils.submitGetData(HttpUtils.RecordStop);
                        } else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
                            LuJieLiDataCenter.shareInstance().getDeviceClient().tryToRecordVideo(false, new SendResponse() {
                                @Override
                                public void onResponse(Integer integer) {

                                }
                            });
                        }
                        else if(Utils.g_deviceType == Utils.LuDeviceType_mstar)
                        {

                        }

                        // arg1 = 1 makes UiHandler pass isRecord = true to the file and setting
                        // pages.
                        Message msg = new Message();
                        msg.what = toPageIndex;
                        msg.arg1 = 1;

                        uiHandler.sendMessage(msg);
                    }
                }
            } else {
                uiHandler.sendEmptyMessage(1);      //如果没有找到设备
            }
        }
    }

    /**
     * Waits 200 ms, finishes every activity registered with SysApplication, then kills the app
     * process; HomeWatcherReceiver starts it on a home-key press.
     */
    class quiteAppThread implements Runnable{

        @Override
        public void run() {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e){
                e.printStackTrace();
            }
            SysApplication.getInstance().closeAllActivitys();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    //定义一个home键的广播
    public class HomeWatcherReceiver extends BroadcastReceiver {
        /**
         * Extra key and reason values that ACTION_CLOSE_SYSTEM_DIALOGS carries to say why system
         * dialogs close.
         */
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
    // A home press right after a menu key or recent-apps event only clears menuOnClick; otherwise
    // it drops a matching device Wi-Fi as onBackPressed does and quits the app. A recent-apps
    // reason sets the flag for the next home press.
    if (TextUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (TextUtils.equals(SYSTEM_DIALOG_REASON_HOME_KEY, reason)) {
                // 表示按了home键,程序直接进入到后台
                LuLog.i("BaseAction", "HOME点击......:" + menuOnClick);
                if (menuOnClick) {
                    menuOnClick = false;
                }
                else {
                    String connectedSSID = WiFiUtil.getConnectedSSID(context);
                    if(connectedSSID!=null&&!"".equals(connectedSSID)){
                        String devName = connectedSSID.substring(1, connectedSSID.length() - 1);
                        if(devName.startsWith("HDC100")||devName.startsWith("HDC200")||devName.startsWith("HDC300")||devName.startsWith("HDC400")){
                            WiFiUtil.disconnect(context);
                        }
                    }
                    new Thread(new quiteAppThread()).start();  //在子线程中关闭所有界面并结束进程
                }
            }if (TextUtils.equals(SYSTEM_DIALOG_REASON_RECENT_APPS, reason)) {
                // 表示长按home键,显示最近使用的程序列表
                menuOnClick = true;
            }
        }
        }
    }

    /**
     * Creates each of the eight FileUtil folders that is missing, moves files from the older
     * folder set once, then asks the media scanner to scan the video folder. It runs from onCreate
     * and before every tile tap, so deleted folders are recreated.
     */
    public void initLocalDir()
    {
        File imageFile =  new File(FileUtil.IMAGE_FILE_PATH);
        if (!imageFile.exists()) {
            boolean result = imageFile.mkdirs();
            LuLog.i("SplashScreen", "mkdirs result:" + result);
        }
        File videoFile =  new File(FileUtil.VIDEO_FILE_PATH);
        if (!videoFile.exists()) {
            boolean result = videoFile.mkdirs();
            LuLog.i("SplashScreen", "mkdirs result:" + result);
        }

        File localFile =  new File(FileUtil.LOCAL_FILE_PATH);
        if (!localFile.exists()) {
            boolean result = localFile.mkdirs();
            LuLog.i("SplashScreen", "mkdirs result:" + result);
        }
        
        File logFile =  new File(FileUtil.APP_LOG_PATH);
        if (!logFile.exists()) {
            boolean result = logFile.mkdirs();
            LuLog.i("SplashScreen", "mkdirs result:" + result);
        }
        File tmbFile =  new File(FileUtil.THUMB_FILE_PATH);
        if (!tmbFile.exists()) {
            boolean result = tmbFile.mkdirs();
            LuLog.i("SplashScreen", "mkdirs result:" + result);
        }
        File gpsFile =  new File(FileUtil.GPS_FILE_PATH);
        if (!gpsFile.exists()) {
            boolean result = gpsFile.mkdirs();
            LuLog.i("SplashScreen", "mkdirs result:" + result);
        }
        File tradegpsFile =  new File(FileUtil.TRADE_GPS_PATH);
        if (!tradegpsFile.exists()) {
            boolean result = tradegpsFile.mkdirs();
            LuLog.i("SplashScreen", "mkdirs result:" + result);
        }
        File fwUpdateFile =  new File(FileUtil.FW_UPDATE_PATH);
        if (!fwUpdateFile.exists()) {
            boolean result = fwUpdateFile.mkdirs();
            LuLog.i("SplashScreen", "mkdirs fwDir result:" + result);
        }
        try{
            //首次执行时，把旧目录中的文件移到新目录
            String exist = Utils.getValueFromPrefrence(context,"20211003");

            // The marker preference is written before any file moves, so the move is attempted at
            // most once across calls.
            if(exist == null || exist.length() == 0)
            {
                Utils.setValueToPrefrence(context,"20211003","exist");
                String lastdir = Environment.getExternalStorageDirectory() + FileUtil.ROOT_PATH;
                ArrayList<String> oldDirPaths = new ArrayList<String>();
                ArrayList<String> newDirPaths = new ArrayList<String>();
                // Old and new paths are paired by list index; six folders are moved, while the log
                // and firmware update folders have no old counterpart.
                oldDirPaths.add(lastdir + "/Images/");newDirPaths.add(FileUtil.IMAGE_FILE_PATH);
                oldDirPaths.add(lastdir + "/Videos/");newDirPaths.add(FileUtil.VIDEO_FILE_PATH);
                oldDirPaths.add(lastdir + "/lock/");newDirPaths.add(FileUtil.LOCAL_FILE_PATH);
                oldDirPaths.add(lastdir + "/Thumbnail/");newDirPaths.add(FileUtil.THUMB_FILE_PATH);
                oldDirPaths.add(lastdir + "/GPSInfo/");newDirPaths.add(FileUtil.GPS_FILE_PATH);
                oldDirPaths.add(lastdir + "/TradeGPS/");newDirPaths.add(FileUtil.TRADE_GPS_PATH);

                for(int i = 0 ; i < oldDirPaths.size() ; i++ )
                {
                    String oldDirPath = oldDirPaths.get(i);
                    String newDirPath = newDirPaths.get(i);
                    LuLog.d("files","oldDirPath = "+oldDirPath);
                    LuLog.d("files","newDirPath = "+newDirPath);
                    if((new File(oldDirPath)).exists() )
                    {
                        File oldDirFile =  new File(oldDirPath);
                        File[] files = oldDirFile.listFiles();
                        if(files != null)
                        {
                            for (File file : files) {
                                LuLog.d("files","file = "+file.getAbsolutePath());
                                // File.delete removes only empty directories, so an old folder
                                // still holding files stays, and so does the old root while any
                                // subfolder remains.
                                file.renameTo(new File(newDirPath+"/"+file.getName()));
                            }

                            oldDirFile.delete();
                        }
                    }
                }
                (new File(lastdir)).delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //通知媒体库扫描视频目录
        try{
            // The scan request is sent for the video folder's file URI, and any failure is
            // ignored.
            Uri uri = Uri.fromFile(videoFile);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }catch (Exception e){}

    }

    /**
     * A menu key press sets menuOnClick so the next home broadcast does not close the app; the key
     * still goes on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LuLog.i("BaseAction", "KEYCODE_MENU:" + keyCode);
        if(keyCode == KeyEvent.KEYCODE_MENU){
            menuOnClick = true;
            LuLog.i("BaseAction", "KEYCODE_MENU:" + menuOnClick);
        }
        return super.onKeyDown(keyCode, event);

    }
}
