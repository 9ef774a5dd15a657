/*
 * Lists a camera's SD-card files on three pager tabs (video, image, locked) and drives selection,
 * download, delete and lock actions on them. onCreate starts initfileList on a worker thread. For
 * two device types it fetches and sorts the lists itself, then posts message 1. For
 * LuDeviceType_jieli it only sends a request; the reply arrives as a g_jieliParamBroadcast that
 * either clears the lists or starts DownloadFileInfoThread, and that path then posts 1. Message 1
 * installs MyPagerAdapter, which creates the page fragments from the three lists. Clicks, keys and
 * broadcasts all post numbered messages to one downLoadHandler, which routes each action to the
 * current page's fragment.
 */
package com.solbetro.roprocam.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.garretro.campalviper.R;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.solbetro.jieli.stream.dv.running2.util.DeviceThumbHelper;
import com.solbetro.jieli.stream.dv.running2.util.HttpManager;
import com.solbetro.jieli.stream.dv.running2.util.LuJieLiDataCenter;
import com.solbetro.mstar.LuMstarDataCenter;
import com.solbetro.roprocam.fragment.DownLoadImageFrag;
import com.solbetro.roprocam.fragment.DownLoadLockedFrag;
import com.solbetro.roprocam.fragment.DownLoadVideoFrag;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.MyViewPager;
import com.solbetro.roprocam.view.PagerSlidingTabStrip;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import x1.Studio.Xml.ParseXml;

public class DownLoadFileActivity extends BaseFragmentActivity {
    private static final String TAG = "DownLoadFileActivity";
    private static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";
    private DownLoadVideoFrag videoFragment;
    private DownLoadImageFrag imageFragment;
    private DownLoadLockedFrag lockedFragment;

    /**
     * The three file lists are handed to the fragments when the adapter builds them. The
     * LuDeviceType_jieli path refills them in place with clear and addAll, so those same list
     * objects keep their identity; the other two paths replace the fields before message 1 is
     * posted.
     */
    private ArrayList<SDCardFileEntity> imageList = new ArrayList<SDCardFileEntity>();
    private ArrayList<SDCardFileEntity> videoList = new ArrayList<SDCardFileEntity>();

    private ArrayList<SDCardFileEntity> localList = new ArrayList<SDCardFileEntity>();
    /**
     * Message 10 drains these two static lists. tempLockList entries reach the locked page through
     * lockNotify, or are moved straight into localList while that page does not yet exist;
     * tempunLockList is acted on only through the video page.
     */
    public static ArrayList<SDCardFileEntity> tempLockList = new ArrayList<SDCardFileEntity>();
    public static ArrayList<SDCardFileEntity> tempunLockList = new ArrayList<SDCardFileEntity>();

    private MyViewPager pager;
    private PagerSlidingTabStrip tabs;

    private LinearLayout file_batch_menu;
    private RelativeLayout batchDownload_btn,batchDelete_btn,batchLock_btn;

    private DisplayMetrics dm;
    private Context context;
    private SocketReceiver receiver;

    /**
     * Each initDialog call replaces this progress dialog, so a dismiss always acts on the most
     * recently created one.
     */
    public ProgressDialog dialog;
    private boolean isRecord;
    /**
     * Updated on every page change; the options menu and onResume use it to pick a fragment, while
     * the handler messages read pager.getCurrentItem() instead.
     */
    public int currPageIndex = 0;

    /**
     * Select-all state for the options menu; onCreateOptionsMenu reads it to choose the checked or
     * unchecked icon.
     */
    public boolean checked = false;
    /**
     * Separate select-all state for the title-bar button in select mode; message 3 resets it and
     * message 8 toggles it.
     */
    private boolean selectAll = false;

    private TitleBarView titleBar;

    /**
     * Setup order matters. The handler must exist before initfileList starts, because that thread
     * posts to it at once. The broadcast receiver is registered before the thread runs, so the
     * LuDeviceType_jieli file-list reply cannot arrive before anything is listening.
     */
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The pager adapter makes the tab fragments with their lists, so none is restored: the
        // framework would bring them back without those lists.
        super.onCreate(null);
        this.context = this;
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.download_activity);
        // The no-argument Handler constructor binds to the calling thread's Looper, so every
        // message is handled on the UI thread even when posted from worker threads.
        handler = new downLoadHandler();
        initTitleBar();

        dm = getResources().getDisplayMetrics();

        pager = (MyViewPager) findViewById(R.id.pager);
        // There are exactly three pages, so a limit of 3 keeps every page alive while the user
        // switches tabs.
        pager.setOffscreenPageLimit(3);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        tabs.setOnPageChangeListener(new pageChangeListener());

        DeviceThumbHelper.getInstance().prepare();

        mGlobalReceiver = new LuGlobalBroadcastReceiver();
        IntentFilter jieliParamFilter = new IntentFilter("g_jieliParamBroadcast");
        // The registerReceiver overload that takes flags exists from API 26. RECEIVER_NOT_EXPORTED
        // keeps other apps from delivering broadcasts to this receiver; older versions use the
        // plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mGlobalReceiver, jieliParamFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGlobalReceiver, jieliParamFilter);
        }
        
        // The list load runs off the UI thread because it performs network requests; results come
        // back only as handler messages.
        new Thread(new initfileList()).start();
        isRecord = this.getIntent().getBooleanExtra("isRecord", false);

        // regist SocketReceiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SOCKER_RCV);
        receiver = new SocketReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }

        file_batch_menu = (LinearLayout)findViewById(R.id.file_batch_menu);
        batchDownload_btn = (RelativeLayout)findViewById(R.id.batchDownload_btn);
        batchDelete_btn = (RelativeLayout)findViewById(R.id.batchDelete_btn);

        // The three batch buttons only post messages (6 download, 7 delete, 9 lock); the handler
        // chooses which page's fragment performs the action.
        batchDownload_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(6);
            }
        });

        batchDelete_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(7);
            }
        });

        batchLock_btn = (RelativeLayout)findViewById(R.id.batchLock_btn);
        batchLock_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.sendEmptyMessage(9);
            }
        });

        // For these three OEM values the lock button and the view ddddd stay hidden from the
        // start. The page listener repeats this check whenever page 0 or 2 is selected.
        if(Utils.g_current_oem == Utils.g_oem_dashgo ||
                Utils.g_current_oem == Utils.g_oem_viper ||
                Utils.g_current_oem == Utils.g_oem_neoline) {
            findViewById(R.id.batchLock_btn).setVisibility(View.GONE);
            findViewById(R.id.ddddd).setVisibility(View.GONE);
        }
    }

    /**
     * True between messages 3 and 4; the back key reads it to leave select mode instead of the
     * screen.
     */
    private boolean curSelectMode = false;

    /**
     * Keeps currPageIndex in step with the pager and sets up the lock button for the page just
     * shown.
     */
    class pageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currPageIndex = position;

            // Page 0 shows the lock icon, page 1 hides the button, and page 2 shows the unlock
            // icon, unless the OEM is one of the three that hide it. If select-all was on, the
            // other two pages are cancelled and checked is cleared. updateMenu then redraws the
            // menu icon. For example, moving to page 1 with checked true cancels the video and
            // locked pages.
            switch (position) {
                case 0:
                    if(Utils.g_current_oem == Utils.g_oem_dashgo ||
                            Utils.g_current_oem == Utils.g_oem_viper ||
                            Utils.g_current_oem == Utils.g_oem_neoline) {
                        findViewById(R.id.batchLock_btn).setVisibility(View.GONE);
                        findViewById(R.id.ddddd).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.batchLock_btn).setVisibility(View.VISIBLE);
                        ImageView lockImg = (ImageView)findViewById(R.id.lockedImg);
                        lockImg.setImageResource(R.mipmap.batch_locked);
                        findViewById(R.id.ddddd).setVisibility(View.VISIBLE);
                    }

                    if(checked){
                        imageFragment.selectCancer();
                        lockedFragment.selectCancer();
                        checked = false;
                    }
                    updateMenu();
                    break;
                case 1:
                    findViewById(R.id.batchLock_btn).setVisibility(View.GONE);
                    findViewById(R.id.ddddd).setVisibility(View.GONE);
                    if(checked){
                        videoFragment.selectCancer();
                        lockedFragment.selectCancer();
                        checked = false;
                    }
                    updateMenu();
                    break;
                case 2:
                    if(Utils.g_current_oem == Utils.g_oem_dashgo ||
                            Utils.g_current_oem == Utils.g_oem_viper ||
                            Utils.g_current_oem == Utils.g_oem_neoline) {
                        findViewById(R.id.batchLock_btn).setVisibility(View.GONE);
                        findViewById(R.id.ddddd).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.batchLock_btn).setVisibility(View.VISIBLE);
                        ImageView lockImg = (ImageView)findViewById(R.id.lockedImg);
                        lockImg.setImageResource(R.mipmap.batch_unlocked);
                        findViewById(R.id.ddddd).setVisibility(View.VISIBLE);
                    }
                    if(checked){
                        imageFragment.selectCancer();
                        videoFragment.selectCancer();
                        checked = false;
                    }
                    updateMenu();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called from message 1 only after tabs.setViewPager. The dp and sp sizes are converted to
     * pixels with the display metrics saved in onCreate.
     */
    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabs.setDividerColor(Color.TRANSPARENT);
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColor(this.getResources().getColor(
                R.color.tabs_SelectedTextColor));
        // 设置选中Tab文字的颜色
        tabs.setSelectedTextColor(this.getResources().getColor(
                R.color.tabs_SelectedTextColor));
        // 设置正常Tab文字的颜色
        tabs.setTextColor(this.getResources().getColor(
                R.color.tabs_unSelectedTextColor));
    }

    /**
     * In normal mode the left button goes back through doBackAction and the right button enters
     * select mode by posting message 3.
     */
    public void initTitleBar() {

        titleBar = (TitleBarView) findViewById(R.id.file_title_bar);
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        titleBar.setTitleText(R.string.main_menu_camerafile);
        titleBar.setBtnLeftImage(R.mipmap.back_cicle);
        titleBar.setBtnRightImage(R.mipmap.icon_select);

        // From KitKat on, the status bar is made translucent, so the title bar is pushed down by
        // the status bar height to keep it from drawing underneath.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
            titleBar.setTitleTopMaging(statusBarHeight);
        }

        titleBar.setBtnLeftOnclickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doBackAction();
            }
        });
        titleBar.setBtnRightOnclickListener(new selectMode());

    }

    /**
     * Right title-bar button in normal mode; it posts message 3, which switches the title bar into
     * select mode.
     */
    class selectMode implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Runs again after every updateMenu call, so the select-all icon always shows the current
     * value of checked.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selectall, menu);
        MenuItem setting = menu.findItem(R.id.download_selectall);
        if (checked) {

            setting.setIcon(R.mipmap.comm_img_actionbar_checkall_nor);
        } else {
            setting.setIcon(R.mipmap.comm_img_actionbar_checkall_not_nor);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            doBackAction();
        } else if (id == R.id.download_selectall) {

            // Page mapping: 0 is video, 1 is image, 2 is locked. For example, with checked false
            // on page 1, imageFragment.selectAll runs and checked becomes true.
            if (checked) {
                if (currPageIndex == 0)
                    videoFragment.selectCancer();
                else if (currPageIndex == 1)
                    imageFragment.selectCancer();
                else if(currPageIndex ==2)
                    lockedFragment.selectCancer();
                checked = false;
            } else {
                if (currPageIndex == 0)
                    videoFragment.selectAll();
                else if (currPageIndex == 1)
                    imageFragment.selectAll();
                else if(currPageIndex ==2)
                    lockedFragment.selectAll();
                checked = true;
            }
            updateMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Invalidating the options panel makes the framework call onCreateOptionsMenu again, which is
     * how the icon changes.
     */
    public void updateMenu() {
        this.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    /**
     * Home and back are consumed; other keys, such as volume, go to the platform. In select mode,
     * back leaves select mode instead of the screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME://home
                Utils.reConnectBack(DownLoadFileActivity.this);
                break;
            case KeyEvent.KEYCODE_BACK:
                if (curSelectMode) {
                    handler.sendEmptyMessage(4);
                } else {
                    doBackAction();
                }
                break;
            default:
                return super.onKeyDown(keyCode, keyEvent);
        }
        return true;
    }

    /**
     * The progress dialog stays up while a worker thread stops all downloads and sends device
     * commands; finish then runs on the UI thread. It also resets isLoadingJieliParam.
     */
    public void doBackAction() {
        isLoadingJieliParam = false;
        initDialog();
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The pages exist only once the file list has loaded (message 1).
                if (videoFragment != null) {
                    videoFragment.stopAllDownload();
                }
                if (imageFragment != null) {
                    imageFragment.stopAllDownload();
                }
                if (lockedFragment != null) {
                    lockedFragment.stopAllDownload();
                }

                // When g_bNeedEnterPlayback is set, the device is first switched out of playback:
                // ChangeModeRecord for LuDeviceType_nvt, enterPlaybackMode(false) for
                // LuDeviceType_mstar. The LuDeviceType_jieli branch has no such step here.
                if (Utils.g_bNeedEnterPlayback) {
                    if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                        HttpUtils.submitGetData(HttpUtils.ChangeModeRecord);
                    } else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                        LuMstarDataCenter.enterPlaybackMode(false);
                    }

                }

                // A record-start command is then sent for each device type. The reply code from
                // tryToRecordVideo is ignored, so finishing never waits on it.
                if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                    HttpUtils.submitGetData(HttpUtils.RecordStart);
                } else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {
                    LuJieLiDataCenter.shareInstance().getDeviceClient().tryToRecordVideo(true, new SendResponse() {
                        @Override
                        public void onResponse(Integer code) {

                        }
                    });

                } else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                    LuMstarDataCenter.startRecord(true);
                }
                // Dialog and activity calls must run on the UI thread, so the worker hands this
                // last step back with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Back can cancel the dialog but a touch outside it cannot.
     */
    public void initDialog() {
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * A non-empty value makes the next onResume reload only the current page's list, after which
     * the value goes back to empty so the reload happens once.
     */
    public static String playBackDeleteFile = ""; // from play back delete
    // file

    @Override
    protected void onResume() {
        super.onResume();
        LuLog.i("info", "DownloadFileActivity onResume");

        // The reset comes before the reload so that a second resume does not repeat it. Each
        // fragment is null-checked because the pages exist only after message 1.
        if (!"".equals(playBackDeleteFile)) {
            LuLog.i("info", "DownloadFileActivity playBackDeleteFile：" + playBackDeleteFile);
            playBackDeleteFile = "";

            if (currPageIndex == 0) {
                if(videoFragment != null){
                    videoFragment.initDataList();
                    videoFragment.notifyDataSetChange();
                }
            } else if(currPageIndex == 1) {
                if(imageFragment != null)
                {
                    imageFragment.initDataList();
                    imageFragment.notifyDataSetChange();
                }
            }else if(currPageIndex == 2){
                if(lockedFragment != null){
                    lockedFragment.initDataList();
                    lockedFragment.notifyDataSetChange();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        LuLog.i("info", "DownloadFileActivity onDestroy");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets the second unregister and the thumbnail cleanup still run.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {}

        try {
            unregisterReceiver(mGlobalReceiver);
        } catch (Exception e) {}

        DeviceThumbHelper.getInstance().destroy();

        super.onDestroy();
    }

    /**
     * Result codes 3 and 6 close the screen and return result code 11 with extra "result" set to
     * "AA"; any other value does nothing. The heartbeat branch passes 6 on purpose to take this
     * path.
     */
    public void doAction(int result) {
        if (result == 3 || result == 6) {
            if (dialog != null) {
                dialog.dismiss();
            }
            Intent intent = new Intent();
            intent.putExtra("result", "AA");
            this.setResult(11, intent);
            finish();
        }
    }

    /**
     * Handles the SOCKER_RCV broadcast. An "RcvStr" action parses its "content" with ParseXml into
     * an int code and passes it to doAction; a "HeartBeat" action is treated as a lost connection.
     */
    public class SocketReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SOCKER_RCV)) {
                String action = intent.getExtras().getString("action");
                if (action.equals("RcvStr")) {
                    String rcvStr = intent.getExtras().getString("content");
                    LuLog.i("DownLoadFile", "SocketReceiver:" + rcvStr);
                    int result = (new ParseXml()).readStringXmlOut(rcvStr);
                    doAction(result);
                } else if (action.equals("HeartBeat")) {
                    LuLog.i("DownLoadFile", "Device disConnect......");
                    doAction(6);
                }
            }
        }
    }

    /**
     * Public so the fragments, which receive it in their constructors, can post messages back,
     * such as message 5 with selection counts.
     */
    public  downLoadHandler handler;

    /**
     * Central dispatcher. Messages 1-2 handle loading, 3-4 enter and leave select mode, 5 updates
     * the counter, 6-9 run batch actions on the current page, and 10 applies lock changes. Numbers
     * outside 1-10 are ignored.
     */
    class downLoadHandler extends Handler {
        public downLoadHandler() {
        }

        /**
         * Binds to an explicit Looper; the activity itself uses only the no-argument constructor.
         */
        public downLoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LuLog.d("downLoadHandler" , "handleMessage......:" + msg.what);
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:

                    // Builds the pages now that the lists are filled. Message 2 is always posted
                    // before this one on the same queue, so the dialog already exists when it is
                    // dismissed here.
                    pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
                    tabs.setViewPager(pager);
                    setTabsValue();
                    dialog.dismiss();
                    break;

                // Shows the loading dialog. It is posted from the worker thread because dialogs
                // must be created on the UI thread.
                case 2:
                    initDialog();
                    dialog.setMessage(context.getResources().getString(
                            R.string.getfileinformation));
                    dialog.show();
                    break;

                // Enters select mode. Swiping and tab clicks are blocked so the page cannot change
                // while items are selected. The title bar switches to cancel (message 4) and
                // select-all (message 8), and the current fragment is moved to mode 2.
                case 3:
                    curSelectMode = true;
                    file_batch_menu.setVisibility(View.VISIBLE);
                    pager.setScrollble(false);
                    if(Utils.g_current_oem == Utils.g_oem_dashgo ||
                            Utils.g_current_oem == Utils.g_oem_viper || Utils.g_current_oem == Utils.g_oem_neoline) {
                        tabs.setTextColor(getResources().getColor(R.color.gray));
                    } else {
                        tabs.setTextColor(getResources().getColor(R.color.tabs_SelectedTextColor));
                    }
                    tabs.setTabClick(false);
                    titleBar.removeBtnRightImage();
                    titleBar.setBtnRight(R.string.photo_select_all);
                    selectAll = false;

                    titleBar.removeBtnLeftImage();
                    titleBar.setBtnLeft(R.string.cancel);
                    titleBar.setBtnLeftOnclickListener(new nonelMode());
                    titleBar.setBtnRightOnclickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handler.sendEmptyMessage(8);
                        }
                    });

                    // Only the visible page enters mode 2; the other pages keep their mode.
                    int pageIndex = pager.getCurrentItem();
                    if(pageIndex == 0){
                        videoFragment.changeMode(2);
                    }else if(pageIndex == 1){
                        imageFragment.changeMode(2);
                    }else if(pageIndex == 2){
                        lockedFragment.changeMode(2);
                    }
                    break;

                // Leaves select mode. This undoes message 3, restores the normal title and
                // buttons, and puts the current page back in mode 1.
                case 4:
                    curSelectMode = false;
                    file_batch_menu.setVisibility(View.GONE);
                    pager.setScrollble(true);
                    tabs.setTextColor(getResources().getColor(R.color.tabs_unSelectedTextColor));
                    tabs.setTabClick(true);

                    titleBar.setBtnLeft("");
                    titleBar.setBtnRightEmpty();
                    titleBar.setTitleText(R.string.main_menu_camerafile);
                    titleBar.setBtnLeftImage(R.mipmap.back_cicle);
                    titleBar.setBtnRightImage(R.mipmap.icon_select);
                    titleBar.setBtnLeftOnclickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            doBackAction();
                        }
                    });
                    titleBar.setBtnRightOnclickListener(new selectMode());

                    int pagerIndex = pager.getCurrentItem();
                    if(pagerIndex == 0){
                        videoFragment.changeMode(1);
                    }else if(pagerIndex ==1){
                        imageFragment.changeMode(1);
                    }else if(pagerIndex == 2){
                        lockedFragment.changeMode(1);
                    }
                    break;

                // arg1 carries the total and arg2 the selected count. For example, arg1 = 12 and
                // arg2 = 3 shows "3/12" as the title.
                case 5:
                    int allSize = msg.arg1;
                    int selectSize = msg.arg2;
                    titleBar.setTitleTextStr(selectSize+"/"+allSize);
                    break;

                case 6:
                    int currentPage = pager.getCurrentItem();
                    if(currentPage == 0){
                        videoFragment.setDownloadBtnOnclick();
                    }else if(currentPage == 1){
                        imageFragment.setDownloadBtnOnclick();
                    }else if(currentPage == 2){
                        lockedFragment.setDownloadBtnOnclick();
                    }
                    break;

                case 7:
                    int currentPage2 = pager.getCurrentItem();
                    if(currentPage2 == 0){
                        videoFragment.setDeletBtnOnclick();
                    }else if(currentPage2 == 1){
                        imageFragment.setDeletBtnOnclick();
                    }else if(currentPage2 ==2){
                        lockedFragment.setDeletBtnOnclick();
                    }
                    break;

                // Toggles selectAll and the button label between select-all and cancel-select,
                // applying the matching action to the current page only.
                case 8:
                    int currentPage3 = pager.getCurrentItem();
                    if(selectAll){
                        selectAll = false;
                        titleBar.setBtnRight(R.string.photo_select_all);
                        if(currentPage3 == 0){
                            videoFragment.selectCancer();
                        }else if(currentPage3 == 1){
                            imageFragment.selectCancer();
                        }else if(currentPage3 ==2){
                            lockedFragment.selectCancer();
                        }
                    }else{
                        selectAll = true;
                        titleBar.setBtnRight(R.string.cancel_select);
                        if(currentPage3 == 0){
                            videoFragment.selectAll();
                        }else if(currentPage3 == 1){
                            imageFragment.selectAll();
                        }else if(currentPage3 ==2){
                            lockedFragment.selectAll();
                        }
                    }
                    break;

                case 9:
                    int currentPage4 = pager.getCurrentItem();
                    if(currentPage4 == 0){
                        videoFragment.setLockBtnOnclick();
                    }else if(currentPage4 == 1){
                        // the image page has no lock action
                    }else if(currentPage4 ==2){
                        lockedFragment.setLockBtnOnclick();
                    }
                    break;

                // If the locked page already exists it is notified. Otherwise the entries are
                // unselected and appended to localList, so the page sees them when getItem later
                // creates it, and the static list is cleared to prevent adding them twice.
                case 10:
                    if(tempLockList.size()>0){
                        if(lockedFragment != null){
                            lockedFragment.lockNotify();
                        }else{
                            for(SDCardFileEntity entity : tempLockList){
                                entity.setSelect(false);
                                localList.add(entity);
                            }
                            tempLockList.clear();
                        }
                    }
                    // Unlock entries are acted on only when the video page exists; tempunLockList
                    // is not cleared here.
                    if(tempunLockList.size()>0){
                        if(videoFragment != null)
                            videoFragment.unlockNotify();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Left title-bar button in select mode; message 4 returns the screen to normal mode.
     */
    class nonelMode implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Loads the file lists for the current device type. Every branch posts message 2 first, so the
     * loading dialog is up before any network wait.
     */
    class initfileList extends Thread {
        @Override
        public void run() {
            // The XML file listing is parsed into a map keyed "imageList", "videoList" and
            // "lockList". Each list is sorted by SDCardFileEntity's natural order before message 1
            // builds the pages.
            if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                handler.sendEmptyMessage(2);
                if (Utils.g_bNeedEnterPlayback) {
                    HttpUtils.submitGetData(HttpUtils.ChangeModeBackPlay);
                }

                String xml = HttpUtils.submitGetData(HttpUtils.getSDFiles);
                LuLog.i("DownLoadFile", "xml:" + xml);
                Map<String, ArrayList<SDCardFileEntity>> temMap = new ParseXml().readDownLoadFileFromXml(xml);
                imageList = temMap.get("imageList");
                videoList = temMap.get("videoList");
                localList = temMap.get("lockList");
                Collections.sort(imageList);
                Collections.sort(videoList);
                Collections.sort(localList);
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            } else if (Utils.g_deviceType == Utils.LuDeviceType_jieli) {

                // Here the lists are only cleared and a FORWARD_MEDIA_FILES_LIST request is sent.
                // The reply comes back through LuGlobalBroadcastReceiver, which fills the lists
                // and posts message 1.
                handler.sendEmptyMessage(2);
                imageList.clear();
                videoList.clear();
                localList.clear();
                LuJieLiDataCenter.shareInstance().setParamForTopic("FORWARD_MEDIA_FILES_LIST", "type", "1");

            } else if (Utils.g_deviceType == Utils.LuDeviceType_mstar) {
                // needIgnoreHeart is set for the length of the load and cleared afterwards.
                SocketService.needIgnoreHeart = true;
                handler.sendEmptyMessage(2);
                if (Utils.g_bNeedEnterPlayback) {
                    LuMstarDataCenter.enterPlaybackMode(true);
                }
                LuMstarDataCenter.loadFileList();
                // The fields now point at LuMstarDataCenter's own lists, so the sorts below
                // reorder those shared lists in place.
                videoList = LuMstarDataCenter.videoList;
                imageList = LuMstarDataCenter.imageList;
                localList = LuMstarDataCenter.lockVideoList;
                Collections.sort(imageList);
                Collections.sort(videoList);
                Collections.sort(localList);
                SocketService.needIgnoreHeart = false;
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }
    }

    private LuGlobalBroadcastReceiver mGlobalReceiver = null;

    /**
     * Receives device parameter broadcasts on the UI thread. File-list topics lead to message 1; a
     * FILES_DELETE topic passes its status and path to each page that exists.
     */
    public class LuGlobalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("g_jieliParamBroadcast")) {
                String topic = intent.getStringExtra("topic");
                LuLog.d(TAG, "topic is " + topic);
                LuLog.d(TAG, "param is " + intent.getExtras());
                if (topic.equals("FORWARD_MEDIA_FILES_LIST") || topic.equals("BEHIND_MEDIA_FILES_LIST")) {
                    String filepath = intent.getStringExtra("path");
                    // With no path in the reply, the lists are emptied and message 1 still builds
                    // the pages, so loading ends with empty tabs rather than a dialog that never
                    // closes.
                    if (filepath == null) {
                        localList.clear();
                        imageList.clear();
                        videoList.clear();
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }else{
                        new DownloadFileInfoThread(filepath, topic).start();
                    }
                } else if (topic.equals("FILES_DELETE")) {
                    if (videoFragment != null) {
                        videoFragment.handleFileDeleteResult(intent.getStringExtra("status"),intent.getStringExtra("path"));
                    }
                    if (imageFragment != null) {
                        imageFragment.handleFileDeleteResult(intent.getStringExtra("status"),intent.getStringExtra("path"));
                    }
                    if (lockedFragment != null) {
                        lockedFragment.handleFileDeleteResult(intent.getStringExtra("status"),intent.getStringExtra("path"));
                    }
                }
            }
        }
    }

    /**
     * Fetches a device-side file listing named by path, parses its JSON "file_list", and sorts the
     * entries into the three lists.
     */
    private class DownloadFileInfoThread extends Thread {

        String mFilepath;
        String mFilename;
        String mTopic;


        DownloadFileInfoThread(String filepath, String topic) {
            mFilepath = filepath;
            // The cache file name is the device path with each "/" replaced by "_"; for example,
            // "a/b.json" becomes "a_b.json".
            mFilename = mFilepath.replace("/", "_");
            mTopic = topic;
        }

        @Override
        public void run() {
            super.run();
            // The download URL is built from DEVICE_IP, port 8080 and the device path.
            final String url = LuJieLiDataCenter.formatUrl(LuJieLiDataCenter.DEVICE_IP, 8080, mFilepath);
            LuLog.i(TAG,"download url = " + url);
            // OkHttp calls these callbacks on its own worker thread, which is why results reach
            // the UI only through handler messages.
            HttpManager.downloadFile(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LuLog.w(TAG,"download failed, reason = " + e.getMessage());

                    // On failure the lists are emptied and message 1 is still posted, so the
                    // dialog closes and the pages show empty.
                    localList.clear();
                    imageList.clear();
                    videoList.clear();
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LuLog.i(TAG,"download code = " + response.code());

                    // Only status 200 is parsed; any other code leaves the lists and pages
                    // untouched and posts nothing.
                    if (response.code() == 200) {
                        ArrayList<SDCardFileEntity> tmpImageList = new ArrayList<>();
                        ArrayList<SDCardFileEntity> tmpVideoList = new ArrayList<>();
                        ArrayList<SDCardFileEntity> tmpLockedList = new ArrayList<>();

                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            byte[] bytes = responseBody.bytes();
                            if (bytes != null) {
                                LuLog.i(TAG,"download ok, desc ： " + new String(bytes));
                                // The body is saved to the app's external cache directory and then
                                // read back through getJsonFromFile to get the JSON text.
                                String filePath = getExternalCacheDir() + "/" + mFilename;
                                OutputStream outputStream = null;
                                try {
                                    outputStream = new FileOutputStream(new File(filePath));
                                    outputStream.write(bytes);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (outputStream != null) {
                                        outputStream.close();
                                    }
                                }

                                try {
                                    JSONObject json = new JSONObject(LuJieLiDataCenter.getJsonFromFile(filePath));
                                    LuLog.d(TAG, "json object is " + json);
                                    JSONArray jsonArray = json.getJSONArray("file_list");
                                    for (int ii = 0; ii < jsonArray.length(); ii++) {
                                        SDCardFileEntity entity = new SDCardFileEntity(jsonArray.getJSONObject(ii));
                                        // Entries with a null or empty attribute are skipped. For
                                        // a video, bit 0x01 of the attribute decides the list: "3"
                                        // gives 3 & 1 = 1, so it goes to videos, while "2" gives
                                        // 0, so it goes to locked. Images go to the image list
                                        // whatever the attribute.
                                        if (entity.getAttr() != null && !"".equals(entity.getAttr())) {
                                            int attr = Integer.valueOf(entity.getAttr());
                                            entity.getName().trim().toUpperCase();
                                            if (entity.isVideo()) {
                                                if ((attr & 0x01) == 0x01) {
                                                    tmpVideoList.add(entity);
                                                } else {
                                                    tmpLockedList.add(entity);
                                                }
                                            } else if (entity.isImage()) {
                                                tmpImageList.add(entity);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Only the FORWARD_MEDIA_FILES_LIST topic updates the lists and posts
                        // message 1; for BEHIND_MEDIA_FILES_LIST the parsed lists are not applied.
                        if (mTopic.equals("FORWARD_MEDIA_FILES_LIST")) {
                            Collections.sort(tmpLockedList);
                            Collections.sort(tmpImageList);
                            Collections.sort(tmpVideoList);

                            localList.clear();
                            localList.addAll(tmpLockedList);
                            imageList.clear();
                            imageList.addAll(tmpImageList);
                            videoList.clear();
                            videoList.addAll(tmpVideoList);
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }
                    response.close();
                }
            });
        }
    }

    /**
     * Three fixed pages. Titles come from string resources, and getItem returns the activity's
     * fragment fields.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = {
                DownLoadFileActivity.this.context.getResources().getString(R.string.video_file),
                DownLoadFileActivity.this.context.getResources().getString(R.string.image_file),
                DownLoadFileActivity.this.context.getResources().getString(R.string.lock_file)};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * Fragments are created once and cached in the activity's fields, so the handler and
         * receivers can reach them directly. Each one gets its list and the handler. A position
         * outside 0-2 returns null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if(videoFragment == null){
                        videoFragment = new DownLoadVideoFrag(videoList, handler);
                    }
                    return videoFragment;
                case 1:
                    if(imageFragment == null){
                        imageFragment = new DownLoadImageFrag(imageList, handler);
                    }
                    return imageFragment;
                case 2:
                    if(lockedFragment == null){
                        lockedFragment = new DownLoadLockedFrag(localList,handler);
                    }
                    return lockedFragment;
                default:
                    return null;
            }
        }
    }

    private boolean isLoadingJieliParam = false;

    /**
     * Collects the package names of every activity that answers the HOME intent, that is, the
     * launchers.
     */
    private List<String> getHomes() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    /**
     * If a launcher is now on top, the screen and any PlayerActivity instance are finished. A
     * screen that is off does the same and also sets SocketService.isHidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // 用戶按下HOME鍵
        if (isHome()) {
            if (PlayerActivity.instance != null) {
                PlayerActivity.instance.finish();
            }
            finish();
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        if (!isScreenOn) {
            if (PlayerActivity.instance != null) {
                PlayerActivity.instance.finish();
            }
            SocketService.isHidden = true;
            finish();
        }
    }
    /**
     * Compares the package of the top activity in the most recent task with the launcher packages.
     * When no launcher is found it returns false.
     */
    public boolean isHome() {
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        List<String> homeList = getHomes();
        if (homeList != null && homeList.size() > 0) {
            return homeList.contains(rti.get(0).topActivity.getPackageName());
        }
        return false;
    }
}
