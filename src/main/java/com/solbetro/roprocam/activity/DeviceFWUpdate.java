/*
 * Checks a server for newer camera firmware, downloads and unpacks it into
 * FileUtil.FW_UPDATE_PATH, uploads the unpacked files to the camera, and then asks the camera to
 * apply them. The check, download and device-probe runnables and the OkHttp upload callbacks
 * report back by sending numbered messages to UiHandler. UiHandler updates the views on the main
 * thread and rewires the single ProgressButton's click and state listeners for the next stage. The
 * usual order is: check (message 3), download (progress as message 1, then 10 and 11 through the
 * button's finish callback), camera probe (8), sequential upload (onResponse advancing
 * curUploadIndex), and finally message 7, which starts FwUpdateSender. Shared fields such as
 * newFWUpdateUrl, newFWSize, FWMODEL, FWVERSION, uploadList and the downloadIng and downloadBreak
 * flags are written by one stage and read by the next.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretro.campalviper.R;
import com.solbetro.mstar.LuMstarDataCenter;
import com.solbetro.roprocam.okhttp.OkHttpUtil;
import com.solbetro.roprocam.okhttp.ProgressListener;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.StringUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.ConnectedFailDialog;
import com.solbetro.roprocam.view.ConnectedIsDeviceDialog;
import com.solbetro.roprocam.view.ProgressButton;
import com.solbetro.roprocam.view.ProgressButton.OnStateListener;
import com.solbetro.roprocam.view.TitleBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import x1.Studio.Xml.ParseXml;

/**
 * 固件更新功能
 */
public class DeviceFWUpdate extends Activity implements ProgressListener, Callback {

    /**
     * Same object as this, set in onCreate; used as the Context for dialogs and preference reads,
     * including from the worker threads.
     */
    private Activity context;
    /**
     * 当前页面标题栏
     */
    private TitleBarView titleBar;
    /**
     * Shows the shared spinner; the check and probe runnables set its message text first and then
     * send this code.
     */
    private static final int g_showIndicator_msg = 5;
    /**
     * One spinner reused by every stage; built in initDialog, shown only by message 5 and
     * dismissed by the handler cases that end a stage.
     */
    public ProgressDialog dialog;
    /**
     * Sent when neither the server nor the camera answered; UiHandler shows an alert and turns the
     * button into a retry of the check.
     */
    private static final int g_checkFirmwareVersionFailed_msg = 2;

    /**
     * Sent when the camera answers a version probe during the check; UiHandler then refreshes the
     * labels and shows the dialog with a Wi-Fi settings button.
     */
    private static final int g_isConnectDevWifi_msg = 13;

    //界面控件
    private TextView curVersionCode, newestVersionCode, updateContent, downloadTips, preVersionCode, newestVersionSize,
            howToConnect, preModel;
    /**
     * One button drives every stage, and UiHandler replaces its click and state listeners as the
     * flow moves on. Its tag is 0 while no FwDownloadThread runs and 1 while one does, which keeps
     * a second tap from starting another download.
     */
    private ProgressButton downloadProgressBtn;

    private String hostUrl = "";
    private Boolean isPause = false;

    /**
     * Model and version of the camera, split from the curDeviceVersionPrefence value. FWMODEL goes
     * into the server query and FWVERSION is compared with the newest version; the defaults stay
     * when no underscore-separated pair is saved.
     */
    private String FWMODEL = "RS06", FWVERSION = "";

    /**
     * Query template: checkUpdateThread replaces xxxFM with FWMODEL and xxxLang with a numeric
     * language code. The host comes from a system property, with a built-in default when it is
     * unset.
     */
    private String
            getNewestVersion = "http://" + System.getProperty("vendor.fw.address", "fw.vendor.example:8080") + "/DgsServer/push/api/getNewestVersion?firmWareModel=xxxFM&sysLanguage=xxxLang";

    /**
     * Download address from the server's url field. It is written by checkUpdateThread and read by
     * the message 3 handling and by FwDownloadThread; an empty value makes the download end as a
     * failure.
     */
    private String newFWUpdateUrl = "";
    /**
     * Expected firmware size in bytes, computed as firmWareSize times 1024. Message 3 shows it in
     * MB, and the download uses it as the progress denominator; 0 leaves the size label untouched.
     */
    private double newFWSize = 0;


    /**
     * True while FwDownloadThread runs; the back key then asks for confirmation instead of leaving
     * at once.
     */
    private boolean downloadIng = false;
    /**
     * Set on the UI thread when the user confirms leaving mid-download; volatile so the download
     * loop, which checks it after each chunk, sees the change.
     */
    private volatile boolean downloadBreak = false;

    /**
     * Upload target for cameras not saved as LuDeviceType_mstar; those go to the FWupload.cgi path
     * on LuMstarDataCenter.HTTP_URL instead.
     */
    private String uploadUri = HttpUtils.HTTP_URL;
    /**
     * Files queued by initFWUpload and posted one at a time; curUploadIndex points at the file in
     * flight and is advanced in onResponse.
     */
    private ArrayList<File> uploadList = new ArrayList<File>();
    private int curUploadIndex = 0;
    /**
     * Last download thread started; the button tag, not this field, guards against starting a
     * second one.
     */
    private FwDownloadThread downloadThread;
    private boolean uploadIng = false;
    /**
     * Base for the appUserUpdate report that checkUpdateThread posts after a successful check;
     * uses the same host property as getNewestVersion.
     */
    private String pushServerUrl = "http://" + System.getProperty("vendor.fw.address", "fw.vendor.example:8080") + "/DgsServer/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, and setContentView follows
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = DeviceFWUpdate.this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_fwupdata);

        // Also runs initView, so every view exists before the handler and the first check can
        // touch it.
        initTitleBar();

        // Created on the main thread, so its messages are handled there. It must exist before
        // checkUpdateThread starts, because that runnable sends to it straight away, and the
        // dialog it sets text on is built next.
        handler = new UiHandler();
        initDialog();


        // Starts the first check without user action; its result arrives as message 3, 13 or 2.
        new Thread(new checkUpdateThread()).start();
    }

    /**
     * Back is always intercepted: during a download a confirm dialog decides, otherwise the
     * activity finishes. Returning true for back keeps the default back handling from also
     * running; every other key goes to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (downloadIng) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getResources().getString(R.string.firmware_exit_when_download_tip))
                        .setNegativeButton(context.getResources().getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The download loop sees this flag after its current
                                        // chunk, stops writing and returns without unpacking.
                                        downloadBreak = true;
                                        DeviceFWUpdate.this.finish();
                                    }
                                })
                        .setPositiveButton(context.getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    // Only closes the dialog; the download goes on.
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                        .show();
            } else {
                DeviceFWUpdate.this.finish();
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    public void initTitleBar() {
        titleBar = (TitleBarView) this.findViewById(R.id.title_bar);
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
        titleBar.setTitleText(R.string.root_firmware);
        titleBar.setBtnLeftImage(R.mipmap.back_cicle);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {   //如果在4.4及以上系统，StatusBar会遮挡界面，所以设置一个topmargin，
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int stautsHeight = ScreenUtil.getStatusBarHeight(context);
            titleBar.setTitleTopMaging(stautsHeight);
        }

        titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routes the title bar's back button through the same path as the hardware back
                // key, including the mid-download confirmation.
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });

        initView();
    }

    /**
     * Can be cancelled with the back key but not by touches outside it.
     */
    public void initDialog() {
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void initView() {
        preVersionCode = (TextView) this.findViewById(R.id.preVersionCode);
        // The preVersionCode label shows the value saved under curDeviceSSIDPrefence.
        String preVersion = Utils.getValueFromPrefrence(context, Utils.curDeviceSSIDPrefence);
        preVersionCode.setText(preVersion);
        String curdevice = Utils.getValueFromPrefrence(context, Utils.curDeviceVersionPrefence);
        preModel = (TextView) this.findViewById(R.id.preModel);
        curVersionCode = (TextView) this.findViewById(R.id.curVersionCode);
        // The saved value joins model and version with an underscore, e.g. "RS06_1.2.3" gives
        // model RS06 and version 1.2.3. Text after a second underscore is ignored, and with no
        // underscore the defaults stay and the labels are not set.
        if (StringUtil.isNotEmpty(curdevice) && curdevice.split("_").length >= 2) {
            FWMODEL = curdevice.split("_")[0];
            FWVERSION = curdevice.split("_")[1];
            preModel.setText(FWMODEL);
            curVersionCode.setText(FWVERSION);
        }


        newestVersionCode = (TextView) this.findViewById(R.id.newestVersionCode);
        updateContent = (TextView) this.findViewById(R.id.updateContent);
        downloadTips = (TextView) this.findViewById(R.id.downloadTips);
        howToConnect = (TextView) this.findViewById(R.id.howToConnect);
        newestVersionSize = (TextView) this.findViewById(R.id.newestVersionSize);
        // Underlined so it reads as a link; tapping it opens the connection guide.
        howToConnect.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        howToConnect.getPaint().setAntiAlias(true);
        downloadProgressBtn = (ProgressButton) this.findViewById(R.id.downloadProgressBtn);
        // Tag 0: no download thread has been started yet.
        downloadProgressBtn.setTag(0);
        howToConnect.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                showNotConnect();
            }
        });
    }

    /**
     * Builds the upload queue from the firmware folder and starts the first upload. It queues the
     * plain files one level inside each subfolder and the .bin files at the top level, so other
     * top-level files such as the downloaded newFw.zip are not sent.
     */
    public void initFWUpload() {
        File file = new File(FileUtil.FW_UPDATE_PATH);
        // listFiles gives no guaranteed order, so files go out in the order the file system
        // returns them.
        File[] fList = file.listFiles();
        // Resetting both the queue and the index lets an upload be restarted from the first file
        // after a failure (message 6).
        uploadList.clear();
        curUploadIndex = 0;

        for (int i = 0; i < fList.length; i++) {
            final File fd = fList[i];
            if (fd.isDirectory()) {
                File[] f = fd.listFiles();
                for (int j = 0; j < f.length; j++) {
                    File file1 = f[j];
                    if (!file1.isDirectory()) {
                        uploadList.add(file1);
                    }
                }
            } else {
                if (fd.getName().endsWith(".bin")) {
                    uploadList.add(fd);
                }
            }
        }


        fwUpload();
    }

    /**
     * Posts the file at curUploadIndex, or ends the sequence once the index has passed the end.
     * The first call comes from initFWUpload on the main thread; each later one comes from
     * onResponse on the HTTP callback thread.
     */
    public void fwUpload() {
        uploadIng = true;
        if (curUploadIndex >= uploadList.size()) {
            // Past the end: an empty queue counts as failure (6) because nothing was found to
            // send; otherwise every file went through (7).
            handler.sendEmptyMessage(uploadList.isEmpty() ? 6 : 7);
            return;
        }
        File file = uploadList.get(curUploadIndex);
        LuLog.i("FWUploadThread", "path：" + file.getAbsolutePath());
        int type = lastDeviceType();
        // The camera type saved by the last probe picks the endpoint; this activity receives both
        // progress (onProgress) and completion (onResponse or onFailure).
        if (type == Utils.LuDeviceType_mstar) {
            OkHttpUtil.postFile(LuMstarDataCenter.HTTP_URL + "cgi-bin/FWupload.cgi", this, this, file);
        } else {
            OkHttpUtil.postFile(uploadUri, this, this, file);
        }

    }

    /** The type the last probe saved; nvt, as the main menu's probe takes it, while no camera was ever found. */
    private int lastDeviceType() {
        String type = Utils.getValueFromPrefrence(context, Utils.lastDeviceTypePrefence);
        // Integer.valueOf parses the stored decimal text; the probes, fwUpload and FwUpdateSender
        // compare the result with Utils' type constants.
        return StringUtil.isNotEmpty(type) ? Integer.valueOf(type) : Utils.LuDeviceType_nvt;
    }

    /**
     * Shows the guide for connecting to the camera, with a button that opens the system Wi-Fi
     * settings.
     */
    public void showNotConnect() {
        LuLog.i("DeviceFw", "showNotConnect");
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
        Locale locale = Locale.getDefault();
        final String language = locale.getLanguage();
        LuLog.i("MainMenu", "locale:" + language);
        // Picks the guide image by language code: Russian, Czech, or English for all others.
        if (language.startsWith("ru")) {
            builder.setImgId(R.mipmap.connect_guide_ru);
        } else if (language.startsWith("cs")) {
            builder.setImgId(R.mipmap.connect_guide_cs);
        } else {
            builder.setImgId(R.mipmap.connect_guide_en);
        }

        ConnectedFailDialog dialog = builder.create();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕的80%

        // Keeps the image's 805:1209 width-to-height ratio and adds general_margin_40. On a 1080
        // px wide screen the width is 864 and the height 864 * 1209 / 805 = 1297 with integer
        // division, plus that margin in pixels.
        lp.height = lp.width * 1209 / 805 + (int) getResources().getDimension(R.dimen.general_margin_40);
        LuLog.d("aligmn", "width = " + lp.width + " height = " + lp.height);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Created in onCreate; the worker runnables and the upload callbacks send their results to it
     * as numbered messages.
     */
    UiHandler handler;

    /**
     * Handles each stage's result on the main thread and prepares the next stage, mostly by
     * replacing the button's listeners. Codes: 1 progress, 2 check failed, 3 server answer, 4
     * download failed, 5 show spinner, 6 upload failed, 7 upload done, 8 camera reachable for
     * upload, 9 camera not reachable, 10 firmware on disk, 11 Wi-Fi settings prompt, 12 download
     * failed while the camera answered, 13 camera answered during the check.
     */
    class UiHandler extends Handler {
        public UiHandler() {

        }

        /**
         * Binds the handler to a given looper; onCreate uses the no-argument form, which binds to
         * the main thread's looper.
         */
        public UiHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            // 此处可以更新UI

            super.handleMessage(msg);
            switch (msg.what) {
                case g_showIndicator_msg:
                    dialog.show();
                    break;
                case g_checkFirmwareVersionFailed_msg:
                    dialog.dismiss();
                    // Exceptions from the alert or the button are swallowed so the message loop
                    // keeps running.
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(context.getResources().getString(R.string.firmware_check_failed))
                                .setNegativeButton(context.getResources().getString(R.string.confirm),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        })
                                .show();
                        // The button now re-runs the whole check, since no download can start
                        // without the server's answer.
                        downloadProgressBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new Thread(new checkUpdateThread()).start();
                            }
                        });
                    } catch (Exception e) {
                    }
                    break;
                case g_isConnectDevWifi_msg:

                    try {
                        // Rereads the saved SSID and model_version values so the labels show what
                        // is stored now rather than what initView read.
                        preVersionCode.setText(Utils.getValueFromPrefrence(context, Utils.curDeviceSSIDPrefence));
                        String curdevice = Utils.getValueFromPrefrence(context, Utils.curDeviceVersionPrefence);
                        if (StringUtil.isNotEmpty(curdevice) && curdevice.split("_").length >= 2) {
                            FWMODEL = curdevice.split("_")[0];
                            FWVERSION = curdevice.split("_")[1];
                            preModel.setText(FWMODEL);
                            curVersionCode.setText(FWVERSION);
                        }
                    } catch (Exception e) {
                    }


                    dialog.dismiss();
                    // Shows the dialog with the Wi-Fi settings button; tapping the progress button
                    // afterwards re-runs the check.
                    showIsDeviceWiFi();
                    downloadProgressBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new Thread(new checkUpdateThread()).start();
                        }
                    });
                    break;
                case 1: //更新下载进度
                    LuLog.i("DeviceFw", "progress:" + msg.arg1);
                    // Values below 1, which the upload progress can send early in the first file,
                    // are raised to 1 before display.
                    if (msg.arg1 < 1) {
                        msg.arg1 = 1;
                    }
                    downloadProgressBtn.setProgress(msg.arg1);

                    break;
                case 3://获取新固件信息
                    dialog.dismiss();
                    Bundle bd = msg.getData();
                    // sendEmptyMessage(3) carries no version, so a reply with no data object or
                    // one that failed to parse falls through to the "no latest info" branch below.
                    if (bd != null && StringUtil.isNotEmpty(bd.getString("newVersion"))) {
                        String newVersion = bd.getString("newVersion");
                        String newUpdate = bd.getString("newUpdate");

                        boolean alreadyDownloaded = false;
                        // File name after the last slash of the download URL, e.g.
                        // ".../RS06_2.0.zip" gives "RS06_2.0.zip"; with an empty URL the name is
                        // empty.
                        String downloadZipName = newFWUpdateUrl.substring(newFWUpdateUrl.lastIndexOf("/")
                                + 1);
                        LuLog.i("DeviceFw", "downloadZipName:" + downloadZipName);
                        File fwDir = new File(FileUtil.FW_UPDATE_PATH);
                        File[] fList = fwDir.listFiles();
                        if (fList != null) {
                            for (int i = 0; i < fList.length; i++) {
                                File f = fList[i];
                                String fName = f.getName();
                                LuLog.i("DeviceFw", "fName:" + fName);
                                // A substring test, so a folder entry named "RS06_2.0" also counts
                                // as already downloaded for "RS06_2.0.zip"; any match skips the
                                // download.
                                if (downloadZipName.contains(fName)) {
                                    alreadyDownloaded = true;
                                    break;
                                }
                            }
                        }
                        newestVersionCode.setText(newVersion);
                        updateContent.setText(newUpdate);

                        // Shown with two decimals: a newFWSize of 5242880 gives "5.00MB".
                        if (newFWSize != 0) {
                            double size = newFWSize / (1024 * 1024);
                            DecimalFormat df = new DecimalFormat("######0.00");
                            newestVersionSize.setText(df.format(size) + "MB");
                        }
                        // Same version as the camera: only a note is shown, and the button keeps
                        // whatever listener it had.
                        if (FWVERSION.equals(newVersion)) {
                            downloadTips.setText(getResources().getString(R.string.firmware_tip_islatest));
                        } else if (alreadyDownloaded) {
                            // The firmware is already on disk, so the flow goes straight to the
                            // upload stage.
                            handler.sendEmptyMessage(10);
                        } else {
                            downloadTips.setText(getResources().getString(
                                    R.string.firmware_tip_firmware_not_download));
                            downloadProgressBtn.setText(getResources().getString(R.string.firmware_update_download));
                            downloadProgressBtn.setStop(false);
                            downloadProgressBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    downloadProgressBtn.setProgress(0);
                                    // Tag 0 means no download thread is running; setting 1 blocks
                                    // a second thread until FwDownloadThread resets it.
                                    if ((Integer) downloadProgressBtn.getTag() == 0) {
                                        downloadThread = new FwDownloadThread();
                                        downloadThread.start();
                                        downloadProgressBtn.setTag(1);
                                    }
                                }
                            });
                            downloadProgressBtn.setOnStateListener(new OnStateListener() {
                                @Override
                                public void onStop() {
                                    isPause = true;
                                }

                                @Override
                                public void onFinish() {
                                    String message = getResources().getString(
                                            R.string.firmware_tip_firmware_did_download);
                                    Toast.makeText(DeviceFWUpdate.this, message, Toast.LENGTH_SHORT)
                                            .show();
                                    handler.sendEmptyMessage(10);
                                    handler.sendEmptyMessage(11);
                                }

                                @Override
                                public void onContinue() {
                                    isPause = false;

                                }
                            });
                        }
                    } else {
                        // No version in the answer: the button re-runs the check.
                        downloadTips.setText(getResources().getString(R.string.firmware_not_find_latest_info));
                        downloadProgressBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new Thread(new checkUpdateThread()).start();
                            }
                        });
                    }
                    break;
                case 4:
                    // The download failed and the camera did not answer. The button keeps its
                    // download listener and FwDownloadThread resets the tag to 0, so a tap
                    // retries.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                    builder1.setMessage(context.getResources().getString(R.string.firmware_download_failed))
                            .setNegativeButton(context.getResources().getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    })
                            .show();
                    break;
                case 6:
                    // Upload failed, or the queue was empty: the button is reset, and a tap
                    // rebuilds the queue and uploads from the first file again.
                    uploadIng = false;
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                    builder2.setMessage(context.getResources().getString(R.string.firmware_upload_failed))
                            .setNegativeButton(context.getResources().getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    })
                            .show();
                    downloadProgressBtn.initState();
                    downloadProgressBtn.setFinish(false);
                    downloadProgressBtn.setStop(false);
                    downloadProgressBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadProgressBtn.setProgress(0);
                            initFWUpload();
                        }
                    });
                    break;
                case 7:
                    uploadIng = false;
                    // Every file is on the camera, so FwUpdateSender asks it to apply them. The
                    // newest version text is saved under UPLOADVersion, and the button and link
                    // are hidden, which ends the flow on this screen.
                    new Thread(new FwUpdateSender()).start();
                    Utils.setValueToPrefrence(DeviceFWUpdate.this.context, "UPLOADVersion", newestVersionCode.getText().toString());
                    downloadProgressBtn.setVisibility(View.GONE);
                    howToConnect.setVisibility(View.GONE);
                    downloadTips.setText(getResources().getString(R.string.firmware_upload_succeed));
                    break;
                case 8:
                    // The camera answered the probe: reset the button to 0 and start uploading.
                    dialog.dismiss();
                    downloadProgressBtn.initState();
                    downloadProgressBtn.setFinish(false);
                    downloadProgressBtn.setStop(false);
                    downloadProgressBtn.setProgress(0);
                    initFWUpload();
                    break;
                case 9:
                    dialog.dismiss();
                    // The camera did not answer: show the connection guide; the button keeps its
                    // upload listener for another try.
                    showNotConnect();
                    break;
                case 10:
                    // The firmware is unpacked on disk: from now on the button probes the camera
                    // with checkDeviceThread before any upload.
                    isPause = true;
                    downloadTips.setText(getResources().getString(R.string.firmware_tip_firmware_did_download));
                    downloadProgressBtn.setText(getResources().getString(R.string.firmware_update_upload));
                    downloadProgressBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new Thread(new checkDeviceThread()).start();
                        }
                    });
                    downloadProgressBtn.setOnStateListener(new OnStateListener() {
                        @Override
                        public void onStop() {
                            isPause = true;
                        }

                        @Override
                        public void onFinish() {
                        }

                        @Override
                        public void onContinue() {
                            isPause = false;

                        }
                    });
                    break;
                case 11:
                    String msgString = getResources().getString(
                            R.string.firmware_tip_firmware_did_download);
                    AlertDialog.Builder builder3 = new AlertDialog.Builder(context);
                    // The negative button, labelled confirm, opens the system Wi-Fi settings; the
                    // positive one, labelled cancel, only closes the dialog.
                    builder3.setMessage(msgString)
                            .setNegativeButton(context.getResources().getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                        }
                                    })
                            .setPositiveButton(context.getResources().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    })
                            .show();

                    break;
                case 12:
                    // The download failed while the camera answered: show the Wi-Fi settings
                    // dialog and arm the button for another download behind the same tag guard.
                    dialog.dismiss();
                    showIsDeviceWiFi();

                    downloadProgressBtn.setText(getResources().getString(R.string.firmware_update_download));
                    downloadProgressBtn.setStop(false);
                    downloadProgressBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadProgressBtn.setProgress(0);
                            if ((Integer) downloadProgressBtn.getTag() == 0) {
                                downloadThread = new FwDownloadThread();
                                downloadThread.start();
                                downloadProgressBtn.setTag(1);
                            }
                        }
                    });
                    downloadProgressBtn.setOnStateListener(new OnStateListener() {
                        @Override
                        public void onStop() {
                            isPause = true;
                        }

                        @Override
                        public void onFinish() {
                            String message = getResources().getString(
                                    R.string.firmware_tip_firmware_did_download);
                            Toast.makeText(DeviceFWUpdate.this, message, Toast.LENGTH_SHORT).show();
                            handler.sendEmptyMessage(10);
                            handler.sendEmptyMessage(11);
                        }

                        @Override
                        public void onContinue() {
                            isPause = false;
                        }
                    });

            }
        }
    }

    /**
     * Shows the spinner and first probes the camera; if it answers, message 13 ends the check.
     * Otherwise the server is asked for the newest firmware for FWMODEL, with one retry after
     * rebindNetwork(true) if the reply is empty. A usable reply becomes message 3 and an unusable
     * one an empty message 3; no reply at all leads to a second probe and then message 13 or 2.
     */
    class checkUpdateThread implements Runnable {

        public void run() {
            dialog.setMessage(getResources().getString(R.string.firmware_update_check) + "...");
            handler.sendEmptyMessage(g_showIndicator_msg);
            // rebindNetwork is called with false here and with true before the retry below, and a
            // one-second sleep follows each call before any request.
            Utils.rebindNetwork(false);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int type = lastDeviceType();
            if (type == Utils.LuDeviceType_mstar) {

                String vInfo = LuMstarDataCenter.readDeviceVersionInfo(null);
                if (vInfo != null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(g_isConnectDevWifi_msg);
                    return;
                }
            } else {
                String data = HttpUtils.submitGetData(HttpUtils.getCurrVersion);
                // Any result other than the empty string counts as the camera answering.
                if (!"".equals(data)) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(g_isConnectDevWifi_msg);
                    return;
                }
            }

            Locale locale = Locale.getDefault();
            final String language = locale.getLanguage();
            LuLog.i("MainMenu", "locale:" + language);
            // Numeric language code sent to the server: zh 1, ru 3, vi 4, and 2 for every other
            // language.
            String langString = "2";
            if (language.startsWith("ru")) {
                langString = "3";
            } else if (language.startsWith("vi")) {
                langString = "4";
            } else if (language.startsWith("zh")) {
                langString = "1";
            } else {
                langString = "2";
            }


            String curdevice = Utils.getValueFromPrefrence(context, Utils.curDeviceVersionPrefence);
            String jData = HttpUtils.submitGetData(getNewestVersion.replace("xxxFM", FWMODEL).replace("xxxLang", langString));
            // A null or empty reply triggers exactly one more attempt.
            if (jData == null || jData.length() == 0) {
                Utils.rebindNetwork(true);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                jData = HttpUtils.submitGetData(getNewestVersion.replace("xxxFM", FWMODEL).replace("xxxLang", langString));
            }
            if (StringUtil.isNotEmpty(jData)) {
                try {
                    JSONObject jObject = JSON.parseObject(jData);
                    JSONObject jserver = jObject.getJSONObject("data");
                    if (jserver != null) {
                        String version = jserver.getString("versionNumber");
                        String updata = jserver.getString("updates");
                        newFWUpdateUrl = jserver.getString("url");
                        String fwsize = jserver.getString("firmWareSize");
                        // Accepts a comma as decimal separator: "12,5" becomes "12.5", giving a
                        // newFWSize of 12800.
                        fwsize = fwsize.replace(",", ".");
                        LuLog.d("version", "firmwaresize = " + fwsize);
                        newFWSize = Double.valueOf(fwsize) * 1024;

                        // newFWUpdateUrl and newFWSize are set above before the message is sent,
                        // because the handler reads both when it handles message 3.
                        Message msg = Message.obtain();
                        msg.what = 3;
                        Bundle bundle = new Bundle();
                        bundle.putString("newVersion", version);
                        bundle.putString("newUpdate", updata);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        String appuserid = Utils.getValueFromPrefrence(context, Utils.pushIdPrefence);
                        // Reports the camera's model and version under this app's push id, only
                        // when both the model_version pair and a push id are saved; the reply is
                        // not read.
                        if (StringUtil.isNotEmpty(curdevice) && curdevice.split("_").length >= 2 && StringUtil.isNotEmpty(appuserid)) {
                            String curDM = curdevice.split("_")[0];
                            String curFMV = curdevice.split("_")[1];
                            String url = pushServerUrl + "push/api/appUserUpdate";
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("id", appuserid);
                            params.put("firmWareModel", curDM);
                            params.put("firmWareVersion", curFMV);
                            HttpUtils.submitPostData(url, params, "UTF-8");
                        }
                    } else {
                        // No data object: an empty message 3, which shows the "no latest info"
                        // note.
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    // Any parse error is handled the same way, including a missing firmWareSize,
                    // whose replace call throws.
                    handler.sendEmptyMessage(3);
                }
            } else {
                // No reply at all: probe the camera once more to choose between message 13 and
                // message 2.
                if (type == Utils.LuDeviceType_mstar) {
                    String vInfo = LuMstarDataCenter.readDeviceVersionInfo(null);
                    if (vInfo != null) {
                        handler.sendEmptyMessage(g_isConnectDevWifi_msg);
                        return;
                    }
                } else {
                    String data = HttpUtils.submitGetData(HttpUtils.getCurrVersion);
                    if (!"".equals(data)) {
                        handler.sendEmptyMessage(g_isConnectDevWifi_msg);
                        return;
                    }
                }
                handler.sendEmptyMessage(g_checkFirmwareVersionFailed_msg);
            }
        }
    }

    /**
     * Downloads the firmware zip to newFw.zip in FW_UPDATE_PATH, sending progress as message 1,
     * then unpacks it into the same folder and sends 100. Any failure, or an empty URL, ends in a
     * camera probe: 12 if the camera answers, 4 if not. Unless the user broke off, the button tag
     * and downloadIng are reset at the end so another download can start.
     */
    public class FwDownloadThread extends Thread {
        int retryCount = 0;
        /**
         * Last percentage sent; a message goes out only when the whole-number percentage changes.
         */
        int currPro = 0;

        public void run() {
            downloadIng = true;
            String url = newFWUpdateUrl;
            if (!"".equals(url)) {
                String fileName = FileUtil.FW_UPDATE_PATH + "newFw.zip";
                String subUrl = url;
                InputStream inputStream;
                try {
                    int range = 0;
                    inputStream = HttpUtils.getInptStreamFW(subUrl, range);
                    // The stream is requested up to three times while it comes back null; if all
                    // three are null, the read below throws and the catch handles it.
                    if (inputStream == null) {
                        inputStream = HttpUtils.getInptStreamFW(subUrl, range);
                        if (inputStream == null) {
                            inputStream = HttpUtils.getInptStreamFW(subUrl, range);
                        }
                    }
                    int alllength = (int) newFWSize;
                    LuLog.i("DeviceFw", "url:" + subUrl + ",alllength:" + alllength);
                    // The firmware folder is passed to FileUtil.deleteDir and recreated if it no
                    // longer exists, before newFw.zip is written into it.
                    FileUtil.deleteDir(new File(FileUtil.FW_UPDATE_PATH));
                    File file = new File(FileUtil.FW_UPDATE_PATH);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File zipFile = new File(fileName);
                    zipFile.createNewFile();
                    OutputStream fos = new FileOutputStream(zipFile);
                    int filelength = 0;
                    byte[] buffer = new byte[8192];
                    int b = 0;
                    while ((b = inputStream.read(buffer, 0, 8192)) != -1) {
                        filelength = filelength + b;
                        fos.write(buffer, 0, b);
                        // Percent of newFWSize written so far, e.g. 2621440 of 5242880 bytes gives
                        // 50. Doubles keep filelength * 100 from overflowing an int on large
                        // files.
                        int progress = (int) ((Double.valueOf(filelength) * 100) / (Double
                                .valueOf(alllength)));
                        // Sends only on change, and sends nothing more once currPro has reached
                        // 100 or above.
                        if (progress != currPro && currPro < 100) {
                            currPro = progress;
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.arg1 = currPro;
                            handler.sendMessage(msg);
                        }
                        // Checked after each chunk, so a confirmed back press stops the download
                        // once the read in progress returns.
                        if (downloadBreak) {
                            break;
                        }
                    }

                    fos.close();
                    inputStream.close();
                    // After a break the partly written zip stays unpacked, and the method returns
                    // before the final tag and flag reset because the activity is finishing.
                    if (downloadBreak) {
                        return;
                    }

                    // The explicit 100 is sent only after unpacking, so the bar is full only once
                    // the unpacked files are in place for initFWUpload.
                    FileUtil.upZipFile(fileName, FileUtil.FW_UPDATE_PATH);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.arg1 = 100;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Any failure, including a null stream or an unpacking error, leads to a
                    // camera probe: 12 if the camera answers, otherwise the download-failed alert
                    // (4).
                    int type = lastDeviceType();
                    if (type == Utils.LuDeviceType_mstar) {
                        String vInfo = LuMstarDataCenter.readDeviceVersionInfo(null);
                        if (vInfo != null) {
                            handler.sendEmptyMessage(12);
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    } else {
                        String data = HttpUtils.submitGetData(HttpUtils.getCurrVersion);
                        if (!"".equals(data)) {
                            handler.sendEmptyMessage(12);
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    }
                }

            } else {
                // No download URL from the check: handled like a failed download.
                int type = lastDeviceType();
                if (type == Utils.LuDeviceType_mstar) {
                    String vInfo = LuMstarDataCenter.readDeviceVersionInfo(null);
                    if (vInfo != null) {
                        handler.sendEmptyMessage(12);
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                } else {
                    String data = HttpUtils.submitGetData(HttpUtils.getCurrVersion);
                    if (!"".equals(data)) {
                        handler.sendEmptyMessage(12);
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                }
            }
            // Runs on this worker thread; releases the button's guard so another tap can start a
            // new download.
            downloadProgressBtn.setTag(0);
            downloadIng = false;
        }
    }

    /**
     * Probe before uploading: shows the spinner, calls rebindNetwork, waits a second and asks the
     * camera for its version; 8 starts the upload and 9 shows the connection guide. Unlike the
     * other probes, the HTTP probe here is wrapped so that an exception also gives 9.
     */
    class checkDeviceThread implements Runnable {

        public void run() {
            dialog.setMessage(getResources().getString(R.string.init_wifi_ing));
            handler.sendEmptyMessage(g_showIndicator_msg);
            Utils.rebindNetwork();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int type = lastDeviceType();
            if (type == Utils.LuDeviceType_mstar) {
                String vInfo = LuMstarDataCenter.readDeviceVersionInfo(null);
                if (vInfo != null) {
                    handler.sendEmptyMessage(8);
                } else {
                    handler.sendEmptyMessage(9);
                }
            } else {
                try {
                    String data = HttpUtils.submitGetData(HttpUtils.getCurrVersion);
                    if (!"".equals(data)) {
                        handler.sendEmptyMessage(8);
                    } else {
                        handler.sendEmptyMessage(9);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(9);
                }
            }
        }
    }

    /**
     * Asks the camera to apply the uploaded firmware with the call that matches the saved camera
     * type. Other types get no request, and no result is reported back to the handler.
     */
    class FwUpdateSender implements Runnable {

        public void run() {
            int type = lastDeviceType();
            if (type == Utils.LuDeviceType_mstar) {
                LuMstarDataCenter.updateFirmware();
            } else if (type == Utils.LuDeviceType_nvt) {
                HttpUtils.submitGetData(HttpUtils.FWUPDATE);
            }

        }

    }

    /**
     * Shows the ConnectedIsDeviceDialog with a Wi-Fi settings button, sized like showNotConnect
     * but without the added margin, so its height is 1209/805 of 80% of the screen width.
     */
    public void showIsDeviceWiFi() {

        ConnectedIsDeviceDialog.Builder build = new ConnectedIsDeviceDialog.Builder(context);
        build.setConfirmButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        build.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The language comes from the resource configuration here rather than Locale.getDefault;
        // only Russian has its own image.
        final String language = getResources().getConfiguration().locale.getLanguage();
        if (language.startsWith("ru")) {
            build.setImageRerouce(R.mipmap.isdevicewifi_ru);
        } else {
            build.setImageRerouce(R.mipmap.isdevicewifi);
        }
        ConnectedIsDeviceDialog dialog = build.create();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕的80%

        lp.height = lp.width * 1209 / 805;
        LuLog.d("aligmn", "width = " + lp.width + " height = " + lp.height);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }


    /**
     * Called by the running upload request, so it forwards the value as message 1 rather than
     * touching the button. Each file takes an equal share of the bar: with 3 files, the second
     * (index 1) at 50% gives (int)(33.3 + 16.7) = 50.
     */
    @Override
    public void onProgress(long bytesWritten, long contentLength, boolean done) {
        int progress = (int) (bytesWritten * 100 / contentLength);
        float scale = 1f / (uploadList.size());
        float percent = 100f * scale;
        int newProgress = (int) (curUploadIndex * percent + progress * scale);
        LuLog.i("FWUploadThread", "newProgress:" + newProgress);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = newProgress;
        handler.sendMessage(msg);

    }

    @Override
    public void onFailure(Call arg0, IOException arg1) {
        LuLog.i("FWUploadThread", "IOException" + arg1.getLocalizedMessage());
        handler.sendEmptyMessage(6);
    }

    @Override
    public void onResponse(Call arg0, Response resp) throws IOException {
        if (resp != null) {
            String result = resp.body().string();
            ParseXml px = new ParseXml();
            LuLog.i("FWUploadThread", "result===" + result);
            if (!resp.isSuccessful()) {
                handler.sendEmptyMessage(6);
            } else if (curUploadIndex + 1 < uploadList.size()) {
                curUploadIndex++;
                fwUpload();
            } else {
                handler.sendEmptyMessage(7);
            }
        }

    }

}
