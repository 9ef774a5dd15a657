/*
 * Runs a full-screen live view of a camera reached over the network, with controls to record
 * video, record audio, take photos, switch resolution and picture-in-picture, and open the
 * settings and file screens. Utils.g_deviceType picks the backend for each action: HTTP requests
 * whose XML replies ParseXml reduces to an int, LuMstarDataCenter calls, or LuJieLiDataCenter
 * requests whose answers come back later as broadcasts. Video goes to LibVLC on a SurfaceView, or
 * to liveRtsp drawing into an xDisplayManagerView for the mstar and jieli types. Device calls run
 * on short-lived worker threads that report through numbered UiHandler messages, and only the
 * handler and runOnUiThread blocks touch views. Flags such as isRecordVideo, isLock, mWorkmode and
 * isFirstAppear are shared by those threads and the main thread, and onResume starts playback
 * while doBackAction stops it and finishes.
 */
package com.solbetro.roprocam.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretro.campalviper.R;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.live555.ctl.IVideoDataCallCack;
import com.live555.ctl.liveRtsp;
import com.ntk.util.Util;
import com.solbetro.jieli.stream.dv.running2.util.LuJieLiDataCenter;
import com.solbetro.mstar.LuMstarDataCenter;
import com.solbetro.roprocam.adapter.LeftBarListAdapter;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.GraphicItem;
import com.ui.displayview.IOnDisplayManagerViewListener;
import com.ui.displayview.xDisplayManagerView;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import x1.Studio.Xml.ParseXml;

/**
 * Implements OnLayoutChangeListener with an empty callback, and IVideoDataCallCack, whose data
 * callback feeds the reconnect watchdog that UiHandler runs for liveRtsp.
 */
public class PlayerActivity extends BaseActivity implements
        View.OnLayoutChangeListener ,IVideoDataCallCack  {
    public static final String TAG = "VideoPlayerActivity";
    /**
     * Set in onCreate only for the mstar and jieli types and null for the rest; each shown call on
     * it sits behind a check for one of those two types.
     */
    liveRtsp liveAPI = null;
    /**
     * Set true by the start worker in doPlayHisiVLC and false by doStopPlayHisiVLC; the reconnect
     * check reschedules itself only while this is true.
     */
    private boolean isStartVideo = false;
    /**
     * The URL last given to StartVideo, kept so the reconnect message can start the same stream
     * again without working out the path a second time.
     */
    private String live55PlayUrl = null;

    /**
     * Static handle to the live screen, set in onCreate and set back to null in onDestroy.
     */
    public static PlayerActivity instance = null;
    /**
     * Built lazily by the first VLC start and released in onDestroy after mediaPlayer, because
     * each player is built on it.
     */
    public LibVLC mLibVLC = null;
    public MediaPlayer mediaPlayer = null;
    /**
     * Broadcast action that SocketReceiver listens for; the "action" extra then picks RcvStr,
     * HeartBeat or RecordState.
     */
    public static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";

    private RelativeLayout menuLayout;
    private TextView player_time;
    private TextView record_flag_time2;// 录制时间
    private TextView player_luxiang_time;
    private ImageView player_luxiang;
    private ImageView player_paizhao;
    private ImageView player_icon;// 录像图标
    private ImageView main_record_flag2;
    private RelativeLayout record_flag_2;
    private LinearLayout menu_luyin;
    private ImageView menu_luyin_image;
    private ProgressBar loadingPb;
    private LinearLayout menu_setting;
    private boolean isRecordAudio = false;
    /**
     * localtimeUpdate cuts characters 8 to 11 out of this pattern, which are hour and minute; at
     * 09:05 that is "0905", which Integer.valueOf turns into 905.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Static, so InitRTSP runs at most once per process even when the screen is opened again;
     * setCallBackData still runs on every onCreate.
     */
    private static boolean _isInitLiveRtsp = false;
    SocketReceiver socketReceiver;
    private boolean showMenu = false;
    /**
     * Loop flag for localtimeUpdate; doBackAction clears it, and the loop sees that at its next
     * one-minute wake-up.
     */
    private boolean isCysnTime = true;
    private ImageView player_back;
    private boolean isShowFenbianlist = false;// 分辨率列表显示
    private RelativeLayout menu_fenbian;
    private ImageView player_battery;
    private RelativeLayout menu_screenshot;
    private Context mContext;
    private ProgressDialog loadingDialog;
    public int Ontached = 1;
    private LinearLayout fenbianlv_list_layout;
    private ListView fenbianlv_list;
    /**
     * Assigned the same list object as Commend.recordResolutiondatalist in onCreate, so marks set
     * through either name show in the adapter.
     */
    private List<GraphicItem> recordResolutiondatalist;
    private LeftBarListAdapter leftBar4Adapter;
    /**
     * Cycle length read from clyceRecodTime for nvt devices; RecodtimeUpdate wraps its counter
     * back to 1 after this many seconds, and 0 turns the wrap off.
     */
    private int RecodTimeDevide = 0;
    /**
     * Blocks a second start/stop request while one is running; record() and socket code 1 set it,
     * and RecordThread clears it as its last step.
     */
    private boolean isLock = false;
    /**
     * Static and written from the main thread, worker threads and onPause; RecodtimeUpdate loops
     * for as long as it stays true.
     */
    public static boolean isRecordVideo;// 是否录像中
    /**
     * Elapsed recording seconds; isRecord seeds it from the device value and RecodtimeUpdate
     * counts it up on nvt devices.
     */
    private int mRecTime = 0;
    private GestureDetector mGestureDetector;// 手势控制
    /**
     * A RecodtimeUpdate that starts while this is set returns at once, so a running loop is not
     * joined by a second counter.
     */
    public boolean _isRunRecordThread = false;
    private SurfaceView mSurfaceView;

    // 摄像模式
    public static final int MODE_PHOTO = 0; // 照相
    public static final int MODE_MOVIE = 1; // 录像
    public static final int MODE_PLAYBACK = 2; // 回放
    private boolean isFontActivity = false;
    private boolean isDeal9 = false;
    private boolean Video_Flag = false;
    /**
     * MODE_MOVIE or MODE_PHOTO; onResume and onResumeTask reset it to MODE_MOVIE, and only the
     * last branch of capture() switches it.
     */
    private int mWorkmode = MODE_MOVIE;
    private LinearLayout menu_pipe; // 画中画/画中画切换
    private boolean isFrontPipe = false; //是否为前主画中画
    /**
     * Set by doBackAction; the reconnect message checks it so no stream restarts after leaving.
     */
    private boolean bDestroyed = false;
    /**
     * Set in setupView for some g_deviceModel values; it routes capture() on nvt devices to
     * screenshot() instead of the mode switch.
     */
    boolean useModeBtn2Snap = false;
    public xDisplayManagerView _displayManager;

    /**
     * Watchdog message; while a stream runs it comes back every 200 ms and counts checks that pass
     * without video data.
     */
    final static int g_msg_check_reconnect = 1111110 ;  
    /**
     * Posted 50 ms after the watchdog has stopped a silent stream; it starts the stream again from
     * live55PlayUrl.
     */
    final static int g_msg_do_reconnect = 1111111 ;  
    /**
     * Each watchdog check adds one and each video data callback sets it back to 0; after 11 checks
     * in a row with no data, about 2.2 s at 200 ms, the stream is restarted.
     */
    private int disconnectCount = 0 ;  //disconnect count. for reconnect.
    
    // 更新界面
    Handler UiHandler = new Handler() {
        // UiHandler is built on the main thread with the activity, so this runs there; workers,
        // the receiver, the Timer and the watchdog all reach the views only through these message
        // codes.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 of -1 means not recording; 0 or more means recording, with the value taken
                // as the seconds already recorded. doGetRecordStatus and the jieli VIDEO_CTRL
                // broadcast send this.
                case 0:// getRecordStatus;
                    LuLog.d("getRecordStatus", "recordstate: " + msg.arg1);
                    if (msg.arg1 == -1) {
                        noRecord();
                    } else if (msg.arg1 > -1) {
                        isRecord(msg.arg1);
                    }
                    break;
                // arg1 carries the microphone state and arg2 the id of the current resolution. All
                // marks are cleared first, then the first item whose id equals arg2 as text is
                // marked; with no match the label stays empty and the listener gets id 0.
                case 1:
                    if (msg.arg1 == 0) {
                        noAudio();
                    } else if (msg.arg1 > 0) {
                        isAudio();
                    }
                    int tag = msg.arg2;
                    String name = "";
                    int id = 0;
                    for (int i = 0; i < recordResolutiondatalist.size(); i++) {
                        GraphicItem graphicItem = recordResolutiondatalist.get(i);
                        graphicItem.setSelect(false);
                    }
                    for (int i = 0; i < Commend.recordResolutiondatalist.size(); i++) {
                        GraphicItem graphicItem = Commend.recordResolutiondatalist.get(i);
                        if (String.valueOf(tag).equals(graphicItem.getId())) {
                            id = Integer.valueOf(graphicItem.getId());
                            name = graphicItem.getNameDescription();
                            graphicItem.setSelect(true);
                            break;
                        }
                    }
                    leftBar4Adapter.notifyDataSetChanged();
                    // Splits the name after a fixed-length label so it fits on two lines; "720P30"
                    // becomes "720P\n30". The "1080P" and "720P" tests come before "1080" and
                    // "720" so the P stays on the first line, and the cut assumes the label starts
                    // the name.
                    if (name.contains("1080P")) {
                        if (name.length() > 5) {
                            name = "1080P\n" + name.substring(5);
                        }
                    } else if (name.contains("1080")) {
                        if (name.length() > 4) {
                            name = "1080\n" + name.substring(4);
                        }
                    } else if (name.contains("720P")) {
                        if (name.length() > 4) {
                            name = "720P\n" + name.substring(4);
                        }
                    } else if (name.contains("720")) {
                        if (name.length() > 3) {
                            name = "720\n" + name.substring(3);
                        }
                    } else if (name.contains("FULL HD")) {
                        if (name.length() > 7) {
                            name = "FULL HD\n" + name.substring(7);
                        }
                    }
                    TextView fenbianText = (TextView) findViewById(R.id.fenbianText);
                    fenbianText.setText(name);
                    // A new listener carrying the current id, so the resolution dialog opens with
                    // that entry selected.
                    menu_fenbian.setOnClickListener(new fenbianOnclickListener(id));
                    break;
                // Shared end of settings-style requests: it closes the loading dialog and maps the
                // device code to a message, 0 to success, -26 to no SD card, -11 to card full, -36
                // to card error, -37 to card format error, 10 to stop-recording-first, and
                // anything else to failure.
                case 2:
                    loadingDialog.dismiss();
                    if (msg.arg1 == 0) {
                        xToast.makeText(PlayerActivity.this,
                                getResources().getString(R.string.tip_setting_success))
                                .show();
                    } else if (msg.arg1 == -26) {
                        xToast.makeText(PlayerActivity.this,
                                getResources().getString(R.string.no_sd_card))
                                .show();
                    } else if (msg.arg1 == -11) {
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.card_full))
                                .show();
                    } else if (msg.arg1 == -36) {
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.card_error))
                                .show();
                    } else if (msg.arg1 == -37) {
                        xToast.makeText(PlayerActivity.this,
                                getResources().getString(R.string.card_error_format)).show();
                    } else if (msg.arg1 == 10) {
                        xToast.makeText(PlayerActivity.this,
                                getResources().getString(R.string.tip_setting_needstop)).show();
                    } else {
                        xToast.makeText(PlayerActivity.this,
                                getResources().getString(R.string.tip_setting_fail)).show();
                    }
                    break;
                // Codes from SocketReceiver: 1 starts and 2 stops recording, 3 and 6 (the receiver
                // sends 6 for HeartBeat) leave the screen, -25 re-reads the battery, -11 stops
                // recording on a full card, -9 and 8 restart the player with a status read, and
                // 100 restarts VLC.
                case 3:// socket消息处理
                    int res = msg.arg1;
                    LuLog.i("VideoPlayerActivity", "result:" + res);
                    if (res == 1) {
                        if (!isLock) {
                            isLock = true;
                            // Start without a result toast and replay afterwards; the isLock check
                            // skips this when a toggle is already running.
                            new RecordThread(true, false, true, false).start();
                        }
                    } else if (res == 2) {
                        new RecordThread(false, false, true, false).start();
                    } else if (res == 3 ||res == 6) {// 断开wifi 需要弹出窗口
                        xToast.makeText(
                                PlayerActivity.this,
                                getResources().getString(
                                        R.string.disconnect)).show();
                        Utils.connectSSID = "";
                        exitBy2Click();
                    } else if (res == -25) {// 电池电量改变
                        batteryLevelThread batteryLevelThread = new batteryLevelThread();
                        new Thread(batteryLevelThread).start();
                    } else if (res == -11) { // sd卡满
                        if (isRecordVideo) {
                            // isRecordVideo is true in this branch, so the first argument is false
                            // and the thread stops the recording.
                            new RecordThread(!isRecordVideo, false, true, false)
                                    .start();
                        }
                        xToast.makeText(PlayerActivity.this, getResources().getString(R.string.sdcardfull))
                                .show();
                    } else if (res == -9) {
                        // isDeal9 lets only the first -9 act until case 5 clears it, after
                        // getRecordStatus2 has reported and the player has been started again.
                        if (!isDeal9) {
                            isDeal9 = true;
                            stopPlayer();
                            getRecordStatus2();
                        }
                    } else if (res == 8) {
                        // Waits 800 ms off the main thread between stop and start before reading
                        // the recording state again.
                        stopPlayer();
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(800);
                                    startPlayer();
                                    getRecordStatus();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } else if (res == 100) {
                        stopPlayer();
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Restarts the VLC path straight away, without onResumeTask, so
                                // the play URL is not fetched again.
                                doPlayHisiVLC();
                            }
                        }.start();
                    }
                    break;
                // Posted by the Timer from onTouchStart ten seconds after the menu opened; the
                // Timer thread can't touch views, so the hiding happens here.
                case 4: // 隐藏menu
                    menuLayout.setVisibility(View.GONE);
                    if (isRecordVideo) {
                        record_flag_2.setVisibility(View.VISIBLE);
                    }
                    showMenu = false;
                    timer.cancel();
                    if (isShowFenbianlist) {
                        fenbianlv_list_layout.setVisibility(View.GONE);
                        isShowFenbianlist = false;
                    }
                    break;
                // Answer from getRecordStatus2, which the -9 case started; the player is started
                // only after the recording state is shown.
                case 5:
                    int recordstate = msg.arg1;
                    if (recordstate == -1) {
                        noRecord();
                    } else if (recordstate > -1) {
                        isRecord(recordstate);
                    }
                    startPlayer();
                    isDeal9 = false;
                    break;

                // Shows recording at once, clears isRecordVideo after 2 s, which ends the
                // RecodtimeUpdate loop, then reads the real state 1 s later.
                case 311:
                    isRecord(1);
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(2000);
                                isRecordVideo = false;
                                Thread.sleep(1000);
                                getRecordStatus();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    break;
                // Hides the menu without cancelling the Timer, unlike case 4.
                case 1022:// 隐藏menu
                    menuLayout.setVisibility(View.GONE);
                    showMenu = false;
                    break;
                // One tick from RecodtimeUpdate on nvt devices; both time labels get the same text
                // and the top icon turns red.
                case 1023:// 录像计时
                    String time = gettimeStr(msg.arg1);
                    player_luxiang_time.setText(time);
                    record_flag_time2.setText(time);
                    player_icon.setImageResource(R.mipmap.top_icon_red);
                    break;
                // Pads the HHmm number back to four digits before adding the colon; 905 becomes
                // "0905" and then "09:05", and 5 becomes "0005", shown as "00:05".
                case 1024:// 当前时分
                    int localtime = msg.arg1;
                    String timestr = String.valueOf(localtime);
                    int dValue = 4 - timestr.length();
                    for (int i = 0; i < dValue; i++) {
                        timestr = "0" + timestr;
                    }
                    player_time
                            .setText(timestr.substring(0, 2) + ":" + timestr.substring(2));
                    break;
                // The level maps to icons in reverse order, 0 to battery_4 through 4 to battery_0;
                // any other value, negative ones included, shows battery_empty.
                case 1025:// 电池电量
                    int batteryLevel = msg.arg1;
                    if (batteryLevel == 0) {
                        player_battery.setImageResource(R.mipmap.battery_4);
                    } else if (batteryLevel == 1) {
                        player_battery.setImageResource(R.mipmap.battery_3);
                    } else if (batteryLevel == 2) {
                        player_battery.setImageResource(R.mipmap.battery_2);
                    } else if (batteryLevel == 3) {
                        player_battery.setImageResource(R.mipmap.battery_1);
                    } else if (batteryLevel == 4) {
                        player_battery.setImageResource(R.mipmap.battery_0);
                    } else {
                        player_battery.setImageResource(R.mipmap.battery_empty);
                    }
                    break;
                case 10086:// 电池电量
                    // For mstar, batteryLevelThread posts this again 60 s later, which forms a
                    // polling loop until the screen is destroyed.
                    if (isDestroyed()) {
                        break;
                    }
                    batteryLevelThread batteryLevelThread1 = new batteryLevelThread();
                    new Thread(batteryLevelThread1).start();
                    break;
                    case g_msg_check_reconnect:
                {
                    // Counts this check; the count goes back to 0 only from
                    // OnCallbackFunForDataServer or when a restart begins.
                    ++disconnectCount ;
                    if( isStartVideo ) {
                        // StopVideo runs on a worker so the main thread does not wait on it, and
                        // the restart is posted only after the stop returns, so a stop and a start
                        // don't overlap.
                        if ( disconnectCount > 10 ) {
                            disconnectCount = 0 ;
                            Runnable r = new Runnable() {
                                public void run() {
                                    LuLog.e(TAG, "....666.......liveAPI.StopVideo");
                                    liveAPI.StopVideo();
                                    LuLog.e(TAG, "....777.......liveAPI.StopVideo");
                                    UiHandler.sendEmptyMessageDelayed(g_msg_do_reconnect, 50);
                                }
                            };
                            new Thread(r).start();
                        }
                        // The next check is queued whether or not a restart began, so the chain
                        // goes on until isStartVideo is false or doBackAction removes the message.
                        UiHandler.sendEmptyMessageDelayed(g_msg_check_reconnect, 200);
                    }
                }
                    break ;
                case g_msg_do_reconnect:{
                    // bDestroyed stops a restart queued before doBackAction from opening the
                    // stream again after the screen has gone.
                    if (!bDestroyed) {
                        Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            LuLog.e(TAG, "....444.......liveAPI.StartVideo");
                            liveAPI.StartVideo(live55PlayUrl.getBytes());
                            LuLog.e(TAG, "....555.......liveAPI.StartVideo");
                        }
                    };
                        new Thread(r).start();
                    }
                }break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Returns at once; onResumeTask does all the work on its own thread.
     */
    public void startPlayer() {
        LuLog.i(TAG, "----startPlayer---start--");
        onResumeTask();
    }

    public void stopPlayer() {
        LuLog.i(TAG, "----stopPlayer----start--");
        doStopPlayHisiVLC();
    }

    public void doBackAction() {

        // The flags go first so the clock loop and a pending reconnect see the exit before the
        // player is stopped.
        bDestroyed = true;
        isCysnTime = false;

        // Drops queued watchdog checks and restarts; without this a check still in the queue could
        // start a reconnect after the stop.
        UiHandler.removeMessages( g_msg_check_reconnect ) ;
        UiHandler.removeMessages( g_msg_do_reconnect ) ;
        
        // Only mstar devices are told to leave live mode, on a worker, without waiting for the
        // answer before finish().
        if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    LuMstarDataCenter.enterLiveingMode(false);
                }
            });
            t.start();
        }

        // release player resources
        stopPlayer() ;
        finish();
    }
    
    /**
     * requestWindowFeature has to run before setContentView. setupView binds the views before the
     * device-type branch hides record_flag_time2, and the menu data is filled before the adapter
     * is built on it.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LuLog.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mContext = this;
        instance = this;
        isRecordVideo = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.player_surface);

        getWindowManager();
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        setupView();

        // Fills Commend.recordResolutiondatalist for this device type; the adapter below wraps
        // that list.
        if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
            Commend.init();// 分辨率初始化

            Commend.settingIteminit(mContext);
        }
        else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
            Commend.initMstarMenu(Commend.mstarMenuMap);
            record_flag_time2.setVisibility(View.GONE);
        }
        else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
            Commend.initMstarMenu(Commend.mstarMenuMap);
            record_flag_time2.setVisibility(View.GONE);
        }

        recordResolutiondatalist = Commend.recordResolutiondatalist;
        leftBar4Adapter = new LeftBarListAdapter(this, recordResolutiondatalist);
        fenbianlv_list.setAdapter(leftBar4Adapter);
        // Starts the clock and battery updates; the clock loop runs until isCysnTime is cleared.
        new Thread(new localtimeUpdate()).start();
        new Thread(new batteryLevelThread()).start();
        // Brightness the gesture listener saved as a float string; an empty or absent value keeps
        // the window default.
        String playerScreenBrightness = Utils.getValueFromPrefrence(mContext, "playerScreenBrightness");
        if (playerScreenBrightness != null && !("".equals(playerScreenBrightness))) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = Float.valueOf(playerScreenBrightness);
            getWindow().setAttributes(lp);
        }
        initDialog();

        // liveRtsp is a single shared instance; this screen registers itself for data callbacks
        // and hands over the display view that setupView made visible.
        if (Utils.g_deviceType == Utils.LuDeviceType_mstar || Utils.g_deviceType == Utils.LuDeviceType_jieli ) {
            liveAPI = liveRtsp.getInstance();
            if (!_isInitLiveRtsp) {
                liveAPI.InitRTSP();
                _isInitLiveRtsp = true;
            }
            liveAPI.setCallBackData(this, _displayManager);
        }
    }

    /**
     * Binds the views, then settles which menu entries show. The checks run in order and later
     * ones override earlier ones: with the first OEM branch on an mstar device the pipe entry is
     * hidden, shown again by the mstar OEM check, and hidden once more when g_deviceModel is 3.
     */
    private void setupView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Keeps the screen on while this window is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// window常亮

        loadingPb = (ProgressBar) findViewById(R.id.loading_pb);
        record_flag_2 = (RelativeLayout) findViewById(R.id.record_flag_2);
        record_flag_time2 = (TextView) findViewById(R.id.record_flag_time2);
        main_record_flag2 = (ImageView) findViewById(R.id.main_record_flag2);
        player_icon = (ImageView) findViewById(R.id.player_icon);
        menuLayout = (RelativeLayout) findViewById(R.id.player_menu_layout);
        player_luxiang = (ImageView) findViewById(R.id.player_luxiang);
        player_paizhao = (ImageView) findViewById(R.id.player_paizhao);
        player_luxiang_time = (TextView) findViewById(R.id.player_luxiang_time);
        player_time = (TextView) findViewById(R.id.player_time);
        player_battery = (ImageView) findViewById(R.id.player_battery);

        player_back = (ImageView) findViewById(R.id.player_back);
        player_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBackAction();
            }
        });

        // moreMenu
        menu_luyin = (LinearLayout) findViewById(R.id.menu_luyin);
        menu_luyin_image = (ImageView) findViewById(R.id.menu_luyin_image);

        menu_pipe = (LinearLayout) findViewById(R.id.menu_pipe);
        menu_fenbian = (RelativeLayout) findViewById(R.id.menu_fenbian);
        menu_screenshot = (RelativeLayout) findViewById(R.id.menu_screenshot);
        if (Utils.g_current_oem == Utils.g_oem_neoline) {
            menu_fenbian.setVisibility(View.VISIBLE);
            menu_screenshot.setVisibility(View.GONE);
            menu_pipe.setVisibility(View.GONE);
        }

        if (Utils.g_deviceType == Utils.LuDeviceType_mstar ) {
            menu_screenshot.setVisibility(View.GONE);
        }
        else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
            menu_screenshot.setVisibility(View.GONE);
            menu_pipe.setVisibility(View.GONE);
        }
        if (Utils.g_current_oem == Utils.g_oem_neoline) {
            if (Utils.g_deviceType == Utils.LuDeviceType_mstar ) {
                menu_pipe.setVisibility(View.VISIBLE);
            }
        }
        // For these models the mode button takes snapshots, so the separate screenshot entry is
        // hidden.
        if ((Utils.g_deviceModel == 1) || (Utils.g_deviceModel == 3) || (Utils.g_deviceModel == 4) || (Utils.g_deviceModel == 5) || (Utils.g_deviceModel == 6) || (Utils.g_deviceModel == 7)) {
            useModeBtn2Snap = true ;  
            menu_screenshot.setVisibility(View.GONE);
            if (Utils.g_deviceModel == 3)
            {  menu_pipe.setVisibility(View.GONE);}
        }

        menu_setting = (LinearLayout) findViewById(R.id.menu_setting);

        // A fresh loading dialog is shown first; changePipeThread closes it through case 2 with
        // the device result.
        menu_pipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDialog();
                loadingDialog.show();
                new Thread(new changePipeThread()).start();
            }
        });
        // Settings open only while not recording. The player is stopped and isFirstAppear set
        // again, so the status read and clock sync run when this screen resumes; result codes 11
        // and 22 are handled in onActivityResult.
        menu_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setFenbianmenu();
                if (!isRecordVideo) {

                    stopPlayer();
                    isFirstAppear = true;
                    Intent inten = new Intent(mContext, DeviceSettingActivity.class);
                    inten.putExtras(new Bundle());
                    startActivityForResult(inten, 2);
                } else {
                    xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
                }
            }
        });

        fenbianlv_list_layout = (LinearLayout) findViewById(R.id.fenbianlv_list_layout);
        fenbianlv_list = (ListView) findViewById(R.id.fenbianlv_list);
        // Starts with id 0; case 1 replaces the listener once the current resolution is known.
        menu_fenbian.setOnClickListener(new fenbianOnclickListener(0));


        // 手势控制
        mGestureDetector = new GestureDetector(this, onGestureListener);
        
        // The liveRtsp types draw into the display manager, so the VLC frame is hidden; the
        // progress bar is hidden too, since only the VLC Playing event hides it otherwise.
        if (Utils.g_deviceType == Utils.LuDeviceType_mstar||Utils.g_deviceType == Utils.LuDeviceType_jieli) {
            findViewById(R.id.video_surface_frame).setVisibility(View.GONE);
            _displayManager = (xDisplayManagerView) findViewById(R.id.displayManagerView);
            _displayManager.setVisibility(View.VISIBLE);
            _displayManager.setLayout(1);
            _displayManager.setDisplayNum(1);
            _displayManager.setOnDisplayManagerViewListener(new IOnDisplayManagerViewListener() {

                @Override
                public void onTouchStart() {
                }
            });
            _displayManager.setExclusive(true);
            loadingPb.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches on the activity go to the gesture detector, which only acts on vertical
        // scrolls for brightness.
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Closes the resolution list if it is open; called before actions that leave or change the
     * screen.
     */
    public void setFenbianmenu() {
        if (isShowFenbianlist) {
            fenbianlv_list_layout.setVisibility(View.GONE);
            isShowFenbianlist = false;
        }
    }

    /**
     * 视频数据回调，收到数据时清零断线计数
     */
    @Override
    public void OnCallbackFunForDataServer(String url, ByteBuffer buffer, int p1, int p2, int p3, int p4) {
        // Each frame keeps the count below the watchdog limit, so no restart fires while data
        // arrives.
        disconnectCount = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes leave the live screen; other codes do nothing here, and onResume starts the
        // player again on return.
        if (resultCode == 11) {// 退出
            doBackAction();
        } else if (resultCode == 22) {// 摄像机已经断开wifi
            doBackAction();
        }
    }

    /**
     * True on creation and set again before opening settings or playback; getCurrentStatus clears
     * it after the one-time status read and clock sync.
     */
    private boolean isFirstAppear = true;

    @Override
    public void onResume() {
        LuLog.i(TAG, "onResume");
        // Each resume returns to movie mode with the matching icons and left menu, since
        // onResumeTask also switches an nvt device back to record mode.
        mWorkmode = MODE_MOVIE;// 重置默认模式
        player_paizhao.setImageResource(R.mipmap.mode_photo);
        player_luxiang.setImageResource(R.drawable.play_record_selector);
        findViewById(R.id.player_left_menu).setVisibility(View.VISIBLE);
        Video_Flag = false;

        // A new receiver is registered on each resume and unregistered in onPause, so only the
        // visible screen gets socket messages.
        socketReceiver = new SocketReceiver();
        /**
         * socket接收数据广播
         */
        IntentFilter filter_socket = new IntentFilter();
        filter_socket.addAction(SOCKER_RCV);
        // jieli devices also report parameters through this second action, handled in
        // SocketReceiver.
        if(Utils.g_deviceType == Utils.LuDeviceType_jieli){
            filter_socket.addAction("g_jieliParamBroadcast");
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.registerReceiver(socketReceiver, filter_socket, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(socketReceiver, filter_socket);
        }
        isFontActivity = true;
        LuLog.i(TAG, "----------------------------------------onResume");

        // Starts playback and the status read on a worker; super.onResume comes after it.
        startPlayer();

        super.onResume();
    }

    /**
     * Reads the system brightness setting and returns 0 when it can't be read.
     */
    public int getScreenBrightness() {
        int value = 0;
        ContentResolver cr = getContentResolver();
        try {
            value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    class localtimeUpdate extends Thread {

        @Override
        public void run() {
            // Sends the time at once and then every 60 s; the wait is not lined up with the
            // minute, so the shown time can trail the clock by up to a minute.
            while (isCysnTime) {
                int timestamp = Integer.valueOf(sdf.format(new Date()).substring(8, 12));
                Message msg = new Message();
                msg.what = 1024;
                msg.arg1 = timestamp;
                UiHandler.sendMessage(msg);
                try {
                    Thread.sleep(1000 * 60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 改变界面大小回调
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    @Override
    protected void onDestroy() {
        LuLog.i(TAG, "onDestroy");
        // Cleared first so other code that reads the static handle no longer sees this screen.
        instance = null;
        // Ends the mstar battery polling that case 10086 keeps going.
        UiHandler.removeMessages(10086);
        // The player is released before LibVLC because it was built on it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (mLibVLC != null) {
            mLibVLC.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Clearing isRecordVideo ends the RecodtimeUpdate loop; the next status read sets it
        // again.
        isFontActivity = false;
        isRecordVideo = false;
        LuLog.i(TAG, "onPause");
        // unregisterReceiver throws for a receiver that isn't registered, and that exception is
        // ignored here.
        try {
            unregisterReceiver(socketReceiver);
        } catch (Exception e) {
        }

        Utils.reConnectBack(this);

        // When the screen is off at pause time the socket service is marked hidden and this screen
        // leaves through doBackAction.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);// 屏幕关闭时退出
        boolean isScreenOn = pm.isScreenOn();
        if (!isScreenOn) {
            SocketService.isHidden = true;
            doBackAction();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 3,725,000 ms gives 3725 s, so sec 5, 62 min gives min 2, and hours 1, printed "1:02:05";
     * 65,000 ms prints "1:05", and a negative input keeps its minus sign in front.
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        millis = Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        String time;
        // Here millis already holds whole hours, so the hour part is printed only when at least
        // one hour is left.
        if (millis > 0) {
            time = (negative ? "-" : "") + hours + ":" + format.format(min) + ":"
                    + format.format(sec);
        } else {
            time = (negative ? "-" : "") + min + ":" + format.format(sec);
        }
        return time;
    }

    /**
     * 手势控制屏幕亮度
     */
    GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Only near-vertical scrolls act, with |distanceX| under 1. distanceY above 1 means the
        // finger moved up and brightens by 0.04; below -1 it darkens. -1, the window default,
        // first jumps to 0.5, so a later upward scroll goes to 0.54. The bound is checked before
        // the step, so the value can pass it by one step before the next scroll pulls it back.
        // Each change is saved and restored in onCreate.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (distanceX > -1 && distanceX < 1) {
                if (distanceY > 1) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    if (lp.screenBrightness == -1) {
                        lp.screenBrightness = (float) 0.5;
                    } else if (lp.screenBrightness > 0.98) {
                        lp.screenBrightness = (float) 0.98;
                    } else {
                        lp.screenBrightness += 0.04;
                    }

                    getWindow().setAttributes(lp);

                    String s = String.valueOf((lp.screenBrightness));
                    Utils.setValueToPrefrence(mContext, "playerScreenBrightness", s);
                } else if (distanceY < -1) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    if (lp.screenBrightness == -1) {
                        lp.screenBrightness = (float) 0.5;
                    } else if (lp.screenBrightness < 0.02) {
                        lp.screenBrightness = (float) 0.02;
                    } else {
                        lp.screenBrightness -= 0.04;
                    }
                    getWindow().setAttributes(lp);

                    String s = String.valueOf((lp.screenBrightness));
                    Utils.setValueToPrefrence(mContext, "playerScreenBrightness", s);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);

        }
    };

    // 是否有录像
    private void isRecord(int time) {
        // The device value seeds the counter, so a recording already running goes on from its
        // elapsed time. Called from the handler, runOnUiThread runs the block at once, so
        // isRecordVideo is true before the timer thread starts.
        mRecTime = time;
        PlayerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                player_luxiang.setImageResource(R.mipmap.play_record_on);
                PlayerActivity.isRecordVideo = true;
                record_flag_2.setVisibility(View.VISIBLE);
            }
        });
        new Thread(new RecodtimeUpdate()).start();
    }

    // 没有录像
    private void noRecord() {
        // Clearing isRecordVideo also ends the RecodtimeUpdate loop, and both labels go back to
        // zero.
        PlayerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                player_luxiang.setImageResource(R.drawable.play_record_selector);
                PlayerActivity.isRecordVideo = false;
                player_luxiang_time.setText("00:00:00");
                record_flag_time2.setText("00:00:00");
                player_icon.setImageResource(R.mipmap.top_icon);
                record_flag_2.setVisibility(View.GONE);
            }
        });
    }

    // 正在音频录制
    private void isAudio() {
        // The flag is written on the main thread; audio() reads it to choose the next toggle.
        PlayerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isRecordAudio = true;
                menu_luyin_image.setImageResource(R.mipmap.play_audio_press);
            }
        });
    }

    // 音频录制停止
    private void noAudio() {
        PlayerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isRecordAudio = false;
                menu_luyin_image.setImageResource(R.mipmap.play_audio);
            }
        });
    }

    /**
     * 录像时间更新
     */
    class RecodtimeUpdate extends Thread {
        /**
         * nvt devices count seconds here and send each to case 1023; the mstar and jieli types
         * only blink the record dot every 600 ms. The loop ends when isRecordVideo becomes false,
         * then frees the slot for the next run.
         */
        @Override
        public void run() {
            if (_isRunRecordThread)
                return;
            _isRunRecordThread = true;
            while (isRecordVideo) {
                if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                    mRecTime++;
                    if (RecodTimeDevide != 0) {
                        // With RecodTimeDevide 180 the counter runs 1 to 180, then goes back to 1,
                        // following the device's cycle length.
                        if (mRecTime == RecodTimeDevide + 1) {
                            mRecTime = 1;
                        }
                    }
                    Message msg = new Message();
                    msg.what = 1023;
                    msg.arg1 = mRecTime;
                    UiHandler.sendMessage(msg);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else if(Utils.g_deviceType == Utils.LuDeviceType_mstar||Utils.g_deviceType == Utils.LuDeviceType_jieli){
                    PlayerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 录像标志闪烁
                            int visibility = (main_record_flag2.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE;
                            main_record_flag2.setVisibility(visibility);
                        }
                    });
                    try {
                        Thread.sleep(600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            _isRunRecordThread = false;
        }
    }

    /**
     * 分辨率选择
     */
    class fenbianOnclickListener implements View.OnClickListener {

        /**
         * Id of the resolution in use; the dialog pre-selects the entry that has it.
         */
        public int selectedId;
        /**
         * Index of the entry whose id matches selectedId; with no match it keeps its earlier
         * value, 0 at first.
         */
        public int curIndex;

        public fenbianOnclickListener(int selectedId) {
            this.selectedId = selectedId;
        }

        @Override
        public void onClick(View v) {
            // Changing resolution is refused while recording.
            if (isRecordVideo) {
                xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
            } else {
                // The array is sized from Commend.recordResolutiondatalist and filled from
                // recordResolutiondatalist, the same list, so the sizes agree.
                String[] recordResolutionViewStr = new String[Commend.recordResolutiondatalist.size()];
                for (int i = 0; i < recordResolutiondatalist.size(); i++) {
                    recordResolutionViewStr[i] = recordResolutiondatalist.get(i).getNameDescription();
                    if (selectedId == Integer.valueOf(recordResolutiondatalist.get(i).getId())) {
                        curIndex = i;
                    }
                }
                Dialog choiceResolution = new AlertDialog.Builder(mContext)
                        .setTitle(getResources().getString(R.string.please_select))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setSingleChoiceItems(recordResolutionViewStr, curIndex,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Choosing an entry closes the list, shows a new loading
                                        // dialog and sends that entry's id to
                                        // updateResolutionThread, which closes the dialog itself.
                                        dialog.dismiss();

                                        initDialog();
                                        loadingDialog.show();
                                        GraphicItem item = recordResolutiondatalist.get(which);
                                        new Thread(new updateResolutionThread(Integer.valueOf(item.getId()))).start();
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.cancel), null)
                        .create();

                // The width is set after show(); 0.4 of a 1080 px screen width gives a 432 px
                // dialog.
                WindowManager.LayoutParams lp = choiceResolution.getWindow().getAttributes();
                choiceResolution.show();// 这句话一定要加,因为只有setContentView完成后对话框的getWindow才有效.
                lp.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.4);
                choiceResolution.getWindow().setAttributes(lp);
            }
        }
    }

    /**
     * socket接收数据广播
     */
    class SocketReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Two sources: SOCKER_RCV with an "action" extra, and for jieli devices
            // "g_jieliParamBroadcast" with a "topic" extra.
            String action = intent.getAction();
            if (action.equals(SOCKER_RCV)) {
                final String action_value = intent.getExtras().getString("action");
                // The XML string is reduced to one int code, and case 3 decides what to do with
                // it.
                if (action_value.equals("RcvStr")) {
                    String content_value = intent.getExtras().getString("content");
                    ParseXml parseXml = new ParseXml();
                    int res = parseXml.readStringXmlOut(content_value);
                    Message msg = new Message();
                    LuLog.i("SocketReceiver", "----------------:" + res);
                    msg.what = 3;
                    msg.arg1 = res;
                    UiHandler.sendMessage(msg);
                } else if (action_value.equals("HeartBeat")) {
                    // A heartbeat event is sent as code 6, which case 3 treats as a lost
                    // connection and leaves the screen.
                    Message msg = new Message();
                    msg.what = 3;
                    msg.arg1 = 6;
                    UiHandler.sendMessage(msg);
                } else if (action_value.equals("RecordState")) {
                    int recstate = intent.getExtras().getInt("content");

                    LuLog.d("VideoPlayerActivity", "recstate = " + recstate
                            + " time = " + mRecTime + " isRecordVideo = "
                            + isRecordVideo);
                    // Acts only when the device and local states differ. recstate 42 with no local
                    // recording calls isRecord(42), so the timer goes on from 42; recstate 0 while
                    // recording locally resets the UI and the counter.
                    if (recstate > 0
                            && (mRecTime == 0 || isRecordVideo == false)) {
                        isRecord(recstate);
                    } else if (recstate == 0
                            && (mRecTime > 0 || isRecordVideo == true)) {
                        noRecord();
                        mRecTime = 0;
                    }
                }
            }else if(action.equals("g_jieliParamBroadcast")){
                String configKey = intent.getStringExtra("topic") ;
                if(configKey.equals("VIDEO_CTRL")){
                    Message msg = new Message();
                    msg.what = 0;
                    // Any local record state of 0 or less becomes -1 (not recording), anything
                    // above becomes 1.
                    msg.arg1 = LuJieLiDataCenter.shareInstance().localRecordState()<=0?-1:1 ;
                    UiHandler.sendMessage(msg);
                }else if(configKey.equals("VIDEO_MIC")){
                    String micState = intent.getStringExtra("mic");
                    int state = Integer.valueOf(micState);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = state;
                    // No resolution id comes with the mic state, so case 1 looks for an item with
                    // id "0".
                    msg.arg2 = 0 ;
                    UiHandler.sendMessage(msg);
                }else if(configKey.equals("BAT_STATUS")){
                    String levelStr = intent.getStringExtra("level");
                    int level = Integer.valueOf(levelStr);
                    LuLog.d(TAG,"battery is "+level);
                    Message msg = new Message();
                    msg.what = 1025;
                    msg.arg1 = level;
                    UiHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * 录像
     */
    class RecordThread extends Thread {
        boolean isShowResult = true; // 是否显示录像完成dialog
        boolean isRecord = true;// true开始录像；false停止录像
        boolean isPlay = true;// 录像完后是否继续播放
        boolean isDownloadFile = false;

        /**
         * record chooses start or stop, showResult the final toast, and play whether an nvt stream
         * is restarted afterwards; downloadFile is stored but run() does not read it.
         */
        public RecordThread(boolean record, boolean showResult, boolean play, boolean downloadFile) {
            this.isShowResult = showResult;
            this.isRecord = record;
            this.isPlay = play;
            this.isDownloadFile = downloadFile;
        }

        @Override
        public void run() {
            // On nvt devices the stream is stopped before the HTTP request and restarted after it
            // when isPlay is set.
            if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                stopPlayer();
            }
            int res = -1;
            if (isRecord) {
                // Nothing is sent when the device is already in the requested state; res then
                // stays -1 and the UI is left as it is.
                if (!isRecordVideo) {
                    if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                        String result = HttpUtils.submitGetData(HttpUtils.RecordStart);
                        LuLog.i("DDDDD", "run RecordThread......Start:" + result);
                        ParseXml parseXml = new ParseXml();
                        res = parseXml.readStringXmlOut(result);
                    }else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                        LuMstarDataCenter.startRecord(true);
                        res = 0;
                    }else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
                        LuJieLiDataCenter.shareInstance().getDeviceClient().tryToRecordVideo(true, new SendResponse() {
                            @Override
                            public void onResponse(Integer errType) {
                            }
                        });
                        res = 0;
                    }
                    // On success the counter starts from 0 and the flag is also set here, because
                    // isRecord sets it only through a posted UI block when called from a worker.
                    if (res == 0) {
                        isRecord(0);
                        PlayerActivity.isRecordVideo = true;
                    }
                }
            } else {
                if (isRecordVideo) {
                    if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                        LuLog.i("", "run RecordThread......Stop");
                        String result = HttpUtils.submitGetData(HttpUtils.RecordStop);
                        ParseXml parseXml = new ParseXml();
                        res = parseXml.readStringXmlOut(result);
                    }else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                        LuMstarDataCenter.startRecord(false);
                        res = 0;
                    }else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
                        LuJieLiDataCenter.shareInstance().getDeviceClient().tryToRecordVideo(false, new SendResponse() {
                            @Override
                            public void onResponse(Integer errType) {
                            }
                        });
                        res = 0;
                    }
                    if (res == 0) {
                        PlayerActivity.isRecordVideo = false;
                        noRecord();
                    }
                }
            }

            if (isPlay) {
                if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                    doPlayHisiVLC();
                }
            }

            // The toast is chosen from isRecordVideo after the request rather than from res; it
            // also closes the loading dialog that record() showed.
            if (isShowResult) {
                if (isRecordVideo) {
                    PlayerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            xToast.makeText(PlayerActivity.this, getResources().getString(R.string.StartRecording)).show();
                        }
                    });
                } else {
                    PlayerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            xToast.makeText(PlayerActivity.this, getResources().getString(R.string.StopRecording)).show();
                        }
                    });
                }
            }

            // Released last, so another toggle can start only after this one has finished with the
            // player.
            isLock = false;
        }
    }

    /**
     * 录音开关
     */
    class AudioThread extends Thread {
        /**
         * showResult makes run() wait 200 ms and then send case 2, which closes the loading dialog
         * and shows the result.
         */
        boolean isShowResult = true;
        boolean isRecord = true;

        public AudioThread(boolean record, boolean showResult) {
            this.isShowResult = showResult;
            this.isRecord = record;
        }

        @Override
        public void run() {
            // On nvt devices the icon changes before the reply is parsed; on the other types it
            // changes after the call. In both cases it changes whatever the result.
            int res = -1;
            if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                String result = "";
                if (isRecord) {
                    result = HttpUtils.submitGetData(HttpUtils.AudioStart);
                    isAudio();
                } else {
                    result = HttpUtils.submitGetData(HttpUtils.AudioStop);
                    noAudio();
                }
                ParseXml parseXml = new ParseXml();
                res = parseXml.readStringXmlOut(result);
            }else if (Utils.g_deviceType == Utils.LuDeviceType_mstar||Utils.g_deviceType == Utils.LuDeviceType_jieli) {
                if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                    // The mstar result code is passed on to case 2; jieli is taken as success at
                    // once.
                    res = LuMstarDataCenter.openMicroPhone(isRecord);
                }else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
                    LuJieLiDataCenter.shareInstance().setParamForTopic("VIDEO_MIC","mic", isRecord ? "1" : "0");
                    res = 0;
                }
                if (isRecord) {
                    isAudio();
                } else {
                    noAudio();
                }
            }
            if (isShowResult) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = res;
                UiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Takes a still during an nvt recording; success gives a toast on the main thread, and any
     * other code goes to case 2.
     */
    class CaptrueThread2 extends Thread {
        @Override
        public void run() {
            ParseXml parseXml = new ParseXml();
            String result = HttpUtils.submitGetData(HttpUtils.capture_Picture);
            int res = parseXml.readStringXmlOut(result);

            LuLog.i("PlayerActivity", "-------CaptrueThread2：" + res);

            if (res != 0) {
                // Case 2 shows the failure the camera reported.
                UiHandler.obtainMessage(2, res, 0).sendToTarget();
                return;
            }
            PlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                    xToast.makeText(PlayerActivity.this, getResources().getString(R.string.photosaved)).show();
                }
            });
        }
    }

    /**
     * Each call replaces loadingDialog with a new one, so callers run it right before show() and
     * later dismiss() calls reach the dialog on screen. It can't be cancelled by the user, so only
     * those dismiss() calls close it.
     */
    public void initDialog() {
        loadingDialog = new ProgressDialog(mContext);
        loadingDialog.setMessage(mContext.getResources().getString(R.string.operation_wait));
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);// 设置点击屏幕Dialog不消失
        loadingDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
    }

    /**
     * 电池电量
     *
     */
    class batteryLevelThread extends Thread {
        /**
         * nvt devices are asked over HTTP. mstar devices are read directly and another read is
         * queued 60 s later through case 10086. jieli devices only get a request; the level
         * arrives later as a BAT_STATUS broadcast, so no message is sent here.
         */
        @Override
        public void run() {
            int result = 0;
            if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                String batteryLevel = HttpUtils.submitGetData(HttpUtils.getBatteryLevel);
                ParseXml parseXml = new ParseXml();
                result = parseXml.readStringXmlOut(batteryLevel);
            }else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                result = LuMstarDataCenter.getDeviceBattery();
                // 每60秒更新一次电量
                UiHandler.sendEmptyMessageDelayed(10086, 60000);
            }else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
                LuJieLiDataCenter.shareInstance().getBattery();
                return ;
            }
            Message msg = new Message();
            msg.what = 1025;
            msg.arg1 = result;
            UiHandler.sendMessage(msg);
        }
    }

    /**
     * nvt devices toggle through one request; mstar devices are asked for the opposite of their
     * current pip state. Other types keep -1, which case 2 shows as failure.
     */
    class changePipeThread extends Thread {
        @Override
        public void run() {
            int result = -1;
            if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                String response = HttpUtils.submitGetData(HttpUtils.doubleRecord);
                ParseXml parseXml = new ParseXml();
                result = parseXml.readStringXmlOut(response);
            }
            else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                // The opposite of the device's current state is stored before the request, so
                // isFrontPipe holds the state that was asked for.
                isFrontPipe = !LuMstarDataCenter.isFrontPipe();//get opposite as we set now.
                result = LuMstarDataCenter.changePipView(isFrontPipe);
            }

            LuLog.d(TAG,"changePipeThread:" + result);
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = result;
            UiHandler.sendMessage(msg);
        }
    }

    /**
     * 分辨率切换
     *
     */
    class updateResolutionThread extends Thread {
        /**
         * Id sent to the device and shown on the label on success.
         */
        int resolutionId;

        public updateResolutionThread(int resolutionId) {
            super();
            this.resolutionId = resolutionId;
        }

        @Override
        public void run() {
            // The stream is stopped for the change and started again through startPlayer whatever
            // the result.
            stopPlayer();
            ParseXml parseXml = new ParseXml();
            int resultvalue = 0;
            if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                // Model 1 skips the preview stop and restart around the size change; for that
                // model checkDeviceStatus starts the preview when playback starts.
                if(Utils.g_deviceModel != 1) {
                    HttpUtils.submitGetData(HttpUtils.PreviewStop);
                }
                String result = HttpUtils.submitGetData(HttpUtils.SetRecordSize + resolutionId);
                if(Utils.g_deviceModel != 1) {
                    HttpUtils.submitGetData(HttpUtils.PreviewStart);
                 }
                resultvalue = parseXml.readStringXmlOut(result);

                try {
                    // A 500 ms pause after the change before playback starts again.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                LuMstarDataCenter.changeMovieSize(resolutionId);
            }
            startPlayer();
            // resultvalue stays 0 on mstar and other types, so they always take the success
            // branch; nvt devices take it only when the reply parses to 0.
            if (resultvalue == 0) {
                PlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String name = "";
                        // Unlike case 1, this loop goes through the whole list, so with duplicate
                        // ids the last match gives the name.
                        for (GraphicItem item : Commend.recordResolutiondatalist) {
                            if (item.getId().equals(String.valueOf(resolutionId))) {
                                name = item.getNameDescription();
                            }
                        }
                        if (name.contains("1080P")) {
                            if (name.length() > 5) {
                                name = "1080P\n" + name.substring(5);
                            }
                        } else if (name.contains("1080")) {
                            if (name.length() > 4) {
                                name = "1080\n" + name.substring(4);
                            }
                        } else if (name.contains("720P")) {
                            if (name.length() > 4) {
                                name = "720P\n" + name.substring(4);
                            }
                        } else if (name.contains("720")) {
                            if (name.length() > 3) {
                                name = "720\n" + name.substring(3);
                            }
                        } else if (name.contains("FULL HD")) {
                            if (name.length() > 7) {
                                name = "FULL HD\n" + name.substring(7);
                            }
                        }
                        TextView fenbianText = (TextView) findViewById(R.id.fenbianText);
                        fenbianText.setText(name);
                        menu_fenbian.setOnClickListener(new fenbianOnclickListener(resolutionId));
                        loadingDialog.dismiss();
                    }
                });
            } else {
                // Failure goes through case 2, which closes the dialog and shows the device code.
                UiHandler.obtainMessage(2, resultvalue, 0).sendToTarget();
            }
        }
    }

    /**
     * 左侧菜单点击
     *
     * @param v
     */
    public void leftSubOnclick(View v) {
        // Only shows the id of the view that was tapped.
        int id = v.getId();
        xToast.makeText(this, id + " Onclick").show();
    }

    /**
     * 回放
     *
     */
    public void liveplayback(View view) {
        setFenbianmenu();
        // Opening files is refused while recording in movie mode; otherwise the stream stops and
        // isFirstAppear makes the status and clock sync run again on return.
        if (mWorkmode == MODE_MOVIE && isRecordVideo) {
            xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
        } else {
            stopPlayer();
            isFirstAppear = true;
            Intent inten = new Intent(mContext, DownLoadFileActivity.class);
            startActivityForResult(inten, 1);
        }
    }

    /**
     * 录像
     */
    public void record(View v) {
        // In movie mode this toggles recording, guarded by isLock; in photo mode, which only
        // capture()'s mode switch sets, it takes a photo over HTTP instead.
        if (mWorkmode == MODE_MOVIE) {
            if (!isLock) {
                isLock = true;
                setFenbianmenu();
                initDialog();
                loadingDialog.show();
                if (!isRecordVideo) {
                    new RecordThread(true, true, true, false).start();
                } else {
                    new RecordThread(false, true, true, false).start();
                }
            }
        } else if (mWorkmode == MODE_PHOTO) {// 拍照
            // Photo mode shows the dialog already stored in loadingDialog; success closes it on
            // the main thread, and failure goes through case 2.
            loadingDialog.show();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    ParseXml parseXml = new ParseXml();
                    String result = HttpUtils.submitGetData(HttpUtils.Captrue);
                    int res = parseXml.readStringXmlOut(result);
                    if (res == 0) {
                        PlayerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                xToast.makeText(PlayerActivity.this, getResources().getString(R.string.photosaved)).show();
                            }
                        });
                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = res;
                        UiHandler.sendMessage(msg);
                    }
                }
            });
            t.start();
        }
    }

    /**
     * 录音
     *
     * @param v
     */
    public void audio(View v) {
        // Toggles to the opposite of the current microphone state; refused while recording.
        setFenbianmenu();
        if (!isRecordVideo) {
            initDialog();
            loadingDialog.show();
            new AudioThread(!isRecordAudio, true).start();
        } else {
            xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
        }
    }

    /**
     * 拍照
     */
    public void capture(View view) {
        setFenbianmenu();
        // jieli devices refuse photos while recording; mstar devices go ahead in that state.
        if( Utils.g_deviceType == Utils.LuDeviceType_jieli ){ 
            if (isRecordVideo) {
                xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
                return;
            }
        }
        // mstar and jieli take the photo on a worker and report it saved right after the call; the
        // jieli response callback is empty.
        if (Utils.g_deviceType == Utils.LuDeviceType_mstar||Utils.g_deviceType == Utils.LuDeviceType_jieli) {
            initDialog();
            loadingDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                        LuMstarDataCenter.doCapture();
                    }else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
                        LuJieLiDataCenter.shareInstance().getDeviceClient().tryToTakePhoto(new SendResponse() {
                            @Override
                            public void onResponse(Integer errType) {

                            }
                        });
                    }

                    PlayerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            xToast.makeText(PlayerActivity.this, getResources().getString(R.string.photosaved)).show();
                        }
                    });
                }
            }).start();
        } else if (Utils.g_deviceType == Utils.LuDeviceType_nvt && useModeBtn2Snap) {
            screenshot(view);
        }
        else {
            // This branch switches the device between movie and photo mode rather than taking a
            // photo; switching is refused during a recording.
            if( mWorkmode == MODE_MOVIE && isRecordVideo){
                //not stop video when recording;
                xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
                return;
            }
            initDialog();
            loadingDialog.show();

            // 在录像模式与拍照模式之间切换
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each direction stops the stream, sends the mode change, waits 100 ms, stores
                    // the new mode and restarts VLC; the reply to the mode request is not checked.
                    stopPlayer();
                    if (mWorkmode == MODE_MOVIE) // change mode to Captrue mode
                    {
                        String result = HttpUtils.submitGetData(HttpUtils.ChangeModeCaptrue);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // After MODE_MOVIE becomes MODE_PHOTO, record() takes photos, and the mode
                        // icon and left menu change to match.
                        mWorkmode = MODE_PHOTO;
                        doPlayHisiVLC();
                        PlayerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                player_paizhao.setImageResource(R.mipmap.mode_video);
                                player_luxiang.setImageResource(R.drawable.play_capture_selector);
                                xToast.makeText(PlayerActivity.this, getResources().getString(R.string.liveview_change_photo_mode)).show();
                                findViewById(R.id.player_left_menu).setVisibility(View.GONE);
                            }
                        });
                    }
                    else if (mWorkmode == MODE_PHOTO) // change mode to record mode
                    {
                        String result = HttpUtils.submitGetData(HttpUtils.ChangeModeRecord);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mWorkmode = MODE_MOVIE;
                        doPlayHisiVLC();
                        PlayerActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                player_paizhao.setImageResource(R.mipmap.mode_photo);
                                player_luxiang.setImageResource(R.drawable.play_record_selector);
                                xToast.makeText(PlayerActivity.this, getResources().getString(R.string.liveview_change_movie_mode)).show();
                                findViewById(R.id.player_left_menu).setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
            t.start();
        }
    }

    /**
     * 截屏
     */
    public void screenshot(View view) {

        // nvt snapshots work only while recording, through CaptrueThread2; otherwise the
        // snap-failed message is shown.
        if (Utils.g_deviceType == Utils.LuDeviceType_mstar||Utils.g_deviceType == Utils.LuDeviceType_jieli) {
            capture(view);
        } else {
            if (isRecordVideo) {
                new CaptrueThread2().start();
            } else {
                xToast.makeText(PlayerActivity.this, getResources().getString(R.string.liveview_snap_failed)).show();
            }
        }
    }

    /**
     * 3725 s splits into 62 min and 5 s, and 62 min into 1 h and 2 min, giving "01:02:05"; 59
     * gives "00:00:59". Hours above 99 print with three or more digits.
     */
    public String gettimeStr(int timeTemp) {
        int m = 0;
        int h = 0;
        if (timeTemp > 59) {
            m = timeTemp / 60;
            timeTemp = timeTemp % 60;
            if (m > 59) {
                h = m / 60;
                m = m % 60;
            }
        }
        String hour = h < 10 ? "0" + h : h + "";
        String mindut = m < 10 ? "0" + m : m + "";
        String second = (timeTemp < 10) ? "0" + timeTemp : timeTemp + "";
        return hour + ":" + mindut + ":" + second;
    }

    /**
     * 当控件点击时回调
     */
    public void onTouchStart() {
        LuLog.i("info", "onTouchStart");
        // Opens the menu and hides it after 10 s through case 4, or closes it at once and cancels
        // that Timer; the recording banner is shown in both cases while recording.
        if (!showMenu) {
            LuLog.i("info", "VISIBLE");
            menuLayout.setVisibility(View.VISIBLE);
            if (isRecordVideo) {
                record_flag_2.setVisibility(View.VISIBLE);
            }
            showMenu = true;
            // A cancelled Timer can't schedule again, so each opening makes a new daemon Timer.
            timer = new Timer(true);

            TimerTask task = new TimerTask() {
                public void run() {
                    Message msg = new Message();
                    msg.what = 4;
                    UiHandler.sendMessage(msg);
                }
            };
            timer.schedule(task, 10000);
        } else {
            LuLog.i("info", "GONE");
            menuLayout.setVisibility(View.GONE);
            if (isRecordVideo) {
                record_flag_2.setVisibility(View.VISIBLE);
            }
            showMenu = false;
            timer.cancel();
            if (isShowFenbianlist) {
                fenbianlv_list_layout.setVisibility(View.GONE);
                isShowFenbianlist = false;
            }
        }
        Ontached = 2;
    }

    private Timer timer;

    /**
     * Blocking HTTP call, run from onResumeTask's worker. It stores the movie and photo stream
     * links in Util; a missing map or key keeps the earlier value, and doPlayHisiVLC plays
     * Util.movie_url.
     */
    private void checkDeviceStatus() {
        if (Utils.g_deviceModel == 1)
        {
            HttpUtils.submitGetData(HttpUtils.PreviewStart);
        }
        String playUrlVersion = HttpUtils.submitGetData(HttpUtils.getPlayAddress);
        ParseXml parseXml = new ParseXml();
        Map<String, String> urlmap = parseXml.parsePlayUrl(playUrlVersion);
        if (urlmap != null) {
            if (urlmap.get("MovieLiveViewLink") != null) {
                Util.movie_url = urlmap.get("MovieLiveViewLink").toString();
            }
        }
        if (urlmap != null) {
            if (urlmap.get("PhotoLiveViewLink") != null) {
                Util.photo_url = urlmap.get("PhotoLiveViewLink").toString();
            }
        }
    }

    // onResume() -> startPlayer() -> onResumeTask() -> doPlayHisiVLC() -> getCurrentStatus()
    private void onResumeTask() {
        // Everything runs in order on one worker: nvt devices fetch the stream link and switch to
        // record mode before playback picks its path, then playback starts and the device state is
        // read.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                mWorkmode = MODE_MOVIE;
                if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                    checkDeviceStatus();
                    String result = HttpUtils.submitGetData(HttpUtils.ChangeModeRecord);
                }
                
                doPlayHisiVLC();
                getCurrentStatus();
            }
        });
        t.start();
    }

    /**
     * Setting isStartVideo to false first ends the watchdog chain. StopVideo runs off the calling
     * thread. For VLC, only stop is called and mediaPlayer is kept until the next start or
     * onDestroy releases it.
     */
    public void doStopPlayHisiVLC(){
        // Does nothing when the type uses VLC and no player has been built yet.
        if( Utils.g_deviceType == Utils.LuDeviceType_mstar||Utils.g_deviceType == Utils.LuDeviceType_jieli ){
            isStartVideo = false;
            Runnable r = new Runnable() {
                public void run() {
                    liveAPI.StopVideo();
                }
            };
            new Thread(r).start();
        }
        else if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Chooses the stream source by device type. mstar and jieli return early after starting
     * liveRtsp on a worker thread, so the LibVLC part below runs only for the other types. LibVLC
     * is created once per activity and released in onDestroy. A new MediaPlayer is built on every
     * call, and the previous one is released then.
     */
    public void doPlayHisiVLC() {
        String path = "";
        if( Utils.g_deviceType == Utils.LuDeviceType_mstar ){
            path = LuMstarDataCenter.httpPlayURL();
        }
        else if( Utils.g_deviceType == Utils.LuDeviceType_jieli ) {
            // jieli devices use a fixed RTSP path built from DEVICE_IP; mstar devices get their
            // URL from LuMstarDataCenter.
            path = "rtsp://" + LuJieLiDataCenter.DEVICE_IP + ":554/264_pcm_rt/XXX.sd";
        }
        else {
            if (Utils.g_deviceType == Utils.LuDeviceType_nvt)
            {
                path = Util.movie_url;
            }
        }
        
        if( (Utils.g_deviceType == Utils.LuDeviceType_mstar)||(Utils.g_deviceType == Utils.LuDeviceType_jieli) ) {

            live55PlayUrl = path ;

            Runnable r = new Runnable() {
                public void run() {

                    LuLog.e( TAG, "....222.......liveAPI.StartVideo" );

                    // The flag is set and the count cleared before the first check is queued, so
                    // the check sees a running stream; only mstar devices get the watchdog.
                    isStartVideo = true ;
                    disconnectCount = 0 ;
                    if( Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                        UiHandler.sendEmptyMessageDelayed(g_msg_check_reconnect, 200);
                    }
                    // StartVideo runs on this worker, and the watchdog counts from the moment the
                    // check is queued.
                    liveAPI.StartVideo(live55PlayUrl.getBytes());

                    LuLog.e( TAG, "....3333.......liveAPI.StartVideo" );
                }
            };
            new Thread(r).start();
            return ;
        }
        else {


            if (mLibVLC == null) {
                ArrayList<String> options = new ArrayList<>();
                options.add("--gain=0");
                mLibVLC = new LibVLC(mContext, options);
            }
        }
        
        final Uri mUri = Uri.parse(path);

        LuLog.e(TAG, "play path is " + path + " and uri is " + mUri);
        // The player is replaced on the main thread, where onDestroy also runs, so a release can't
        // run in the middle of building a player.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onDestroy has released LibVLC, so a start that arrives after it opens nothing.
                if (isDestroyed()) {
                    return;
                }
                // The player of the previous start is released before its replacement is built.
                if (mediaPlayer != null) {
                    mediaPlayer.getVLCVout().detachViews();
                    mediaPlayer.release();
                }
                Media media = new Media(mLibVLC, mUri);
                // Decoding is done in software, and 100 ms network caching keeps the live delay
                // short.
                media.setHWDecoderEnabled(false, false);// 软解
                media.addOption(":network-caching=100");

                mediaPlayer = new MediaPlayer(mLibVLC);
                mediaPlayer.getVLCVout().setVideoSurface(
                        mSurfaceView.getHolder().getSurface(),
                        mSurfaceView.getHolder());
                mediaPlayer.getVLCVout().attachViews();
                // Output size is the SurfaceView size when the player is built.
                mediaPlayer.getVLCVout().setWindowSize(mSurfaceView.getWidth(),
                        mSurfaceView.getHeight());
                mediaPlayer.setMedia(media);
                // The player keeps its own hold on the media.
                media.release();

                mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
                    @Override
                    public void onEvent(MediaPlayer.Event event) {
                        // The first Playing event hides the loading spinner; other events are
                        // ignored.
                        if (event.type == MediaPlayer.Event.Playing) {
                            LuLog.d(TAG, "event is " + event.toString());
                            loadingPb.setVisibility(View.GONE);
                        }
                    }
                });
                mediaPlayer.play();
            }
        });


    }
    /**
     * Waits 800 ms, reads the recording state and always sends case 5, which shows it and starts
     * the player. jieli devices only send a request, so case 5 gets -1 and the real state follows
     * as a VIDEO_CTRL broadcast.
     */
    private void getRecordStatus2() {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int resultCode = -1;

                ParseXml parseXml = new ParseXml();

                if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                    String result = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
                    resultCode = parseXml.readStringXmlOut(result);
                    // A status of 0 or less is checked a second way: isOnRecord answering 2 means
                    // recording, reported as 1; otherwise -1 stays.
                    if (resultCode <= 0) {
                        resultCode = -1;
                        String resultV = HttpUtils.submitGetData(HttpUtils.isOnRecord);
                        if (parseXml.readStringXmlOut(resultV) == 2) {
                            resultCode = 1;
                        }
                    }
                }
                else if( Utils.g_deviceType == Utils.LuDeviceType_mstar ){
                    if(LuMstarDataCenter.readRecordState()>0)
                        resultCode = 1 ;
                    else
                        resultCode = -1 ;
                }else if( Utils.g_deviceType == Utils.LuDeviceType_jieli ){
                    LuJieLiDataCenter.shareInstance().getParamForTopic("VIDEO_CTRL");
                }

                Message msg = new Message();
                msg.what = 5;
                msg.arg1 = resultCode;
                UiHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Runs the blocking status read off the calling thread.
     */
    private void getRecordStatus() {
        new Thread() {
            public void run() {
                PlayerActivity.this.doGetRecordStatus();
            }
        }.start();
    }

    /**
     * Blocking; callers run it on a worker. The message starts at -1 for not recording. nvt passes
     * a positive status on as elapsed seconds or falls back to isOnRecord, mstar gives 1 or -1,
     * and jieli returns without a message, as its answer comes by broadcast.
     */
    public void doGetRecordStatus(){
        ParseXml parseXml = new ParseXml();
        int resultCode = -1;

        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = resultCode;

        if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
            String result = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
            resultCode = parseXml.readStringXmlOut(result);
            if (resultCode > 0) {
                msg.arg1 = resultCode;
            } else {
                String resultV = HttpUtils.submitGetData(HttpUtils.isOnRecord);
                if (parseXml.readStringXmlOut(resultV) == 2) {
                    msg.arg1 = 1;
                }
            }
        } else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
            if (LuMstarDataCenter.readRecordState() > 0)
                msg.arg1 = 1;
            else
                msg.arg1 = -1;
        } else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
            LuJieLiDataCenter.shareInstance().getParamForTopic("VIDEO_CTRL");
            return ;
        }

        UiHandler.sendMessage(msg);
    }
    
    /**
     * Reads the microphone and resolution state for case 1, then the recording state. The first
     * time after creation or a return from settings or files it also copies the phone clock to the
     * device.
     */
    private void getCurrentStatus() {
        int audioState = 0; //0-audio is off; 1 is on. 
        int codeSize = 0 ;  // video size. 

        if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
            String result = HttpUtils.submitGetData(HttpUtils.clyceRecodTime);
            ParseXml parseXml = new ParseXml();
            // Cycle length in seconds for the nvt record counter; 0 turns the wrap off.
            RecodTimeDevide = parseXml.readStringXmlOut(result);

            String status = HttpUtils.submitGetData(HttpUtils.getStatus);
            LuLog.i("AudioStatus", status);
            ParseXml parseXml2 = new ParseXml();

            Map stautsMap = parseXml2.parse(status);
            LuLog.i("AudioStatus", stautsMap + "---");
            Integer audioState1 = (Integer) stautsMap.get(2007);
            Integer codeSize1 = (Integer) stautsMap.get(2002);
            // The audio and size values are sent only when both are present in the status map;
            // otherwise case 1 does not run and the label keeps its text.
            if (audioState1 != null && codeSize1 != null) {
                audioState = audioState1;
                codeSize = codeSize1;
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = audioState;
                msg.arg2 = codeSize;
                UiHandler.sendMessage(msg);
            }

            if (isFirstAppear) {
                isFirstAppear = false;
                doGetRecordStatus();
                // The phone time is formatted once and split at the space, so the date and time
                // requests carry parts of the same moment.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = format.format(new Date());
                result = HttpUtils.submitGetData(HttpUtils.SetDate + date.split(" ")[0]);
                result = HttpUtils.submitGetData(HttpUtils.SetTime + date.split(" ")[1]);
            }
        }else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
            // mstar devices enter live mode before being asked for pip, microphone and size;
            // doBackAction leaves that mode.
            LuMstarDataCenter.enterLiveingMode(true);

            isFrontPipe = LuMstarDataCenter.isFrontPipe();

            audioState = (LuMstarDataCenter.getMicroPhoneState(null))?1:0 ;
            
            codeSize = LuMstarDataCenter.getMovieSize() ;
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = audioState;
            msg.arg2 = codeSize;
            UiHandler.sendMessage(msg);

            doGetRecordStatus();

            if (isFirstAppear) {
                isFirstAppear = false;
                LuMstarDataCenter.synchroDateTimeToDevice(new GregorianCalendar());
            }
        }
        else if(Utils.g_deviceType == Utils.LuDeviceType_jieli){
            // The microphone request for jieli is answered later by a VIDEO_MIC broadcast, which
            // runs case 1.
            LuJieLiDataCenter.shareInstance().getParamForTopic("VIDEO_MIC");

            doGetRecordStatus();

            if (isFirstAppear) {
                isFirstAppear = false;
                LuJieLiDataCenter.shareInstance().syncSystemTime();
            }
        }
    }

    private Boolean isExit = false;

    /**
     * Leaves straight away through doBackAction.
     */
    private void exitBy2Click() {
        doBackAction();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Back is consumed; other keys, such as volume, go to the platform. Back calls doBackAction
     * only while Video_Flag is set, and onResume clears it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Video_Flag) {
                doBackAction();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void recordExcute(boolean isRecord, boolean isShowResult, boolean isPlay) {
    }

    @Override
    public void rtspPlayFailed() {
    }
}
