/*
 * Plays one video file full screen in a MyJzvdStd player and offers capturing the current frame as
 * a JPEG, sharing the file and deleting it. The intent's "vedioPath" drives everything: it goes to
 * the player and to Glide for the thumbnail, and share, delete and the file name reuse it.
 * onResume and onPause start, resume and pause playback through MyJzvdStd's static helpers, and
 * onDestroy releases all players. Results reach the list screens only through static fields of
 * LocalFileActivity and DownLoadFileActivity.
 */
package com.solbetro.roprocam.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.garretro.campalviper.R;
import com.solbetro.roprocam.fragment.MyJzvdStd;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.LuLog;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.view.xToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlayBackActivity_H extends BaseActivity implements View.OnClickListener, MyJzvdStd.Callback {
    private static final int BAIDU_READ_PHONE_STATE = 100;
    private TitleBarView titleBar;
    private String TAG = "PlayBackActivityTag";
    private boolean showError = false;
    /**
     * Static, so a newer instance of this screen overwrites the path of an older one.
     */
    private static String videoPath;
    /**
     * Also decides which list screen is told about a deletion and whether a capture marks local
     * images for refresh.
     */
    private int enterType = 0;  //0为本地文件。1为下载。
    private String vedioName = "";
    private String Filename;
    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;
    private long videoLength;
    private ImageView captureImg, shareImg, deleteImg;
    private Context mContext;
    private ProgressDialog loadingDialog;
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean startVideoPlaybackCalled =  false;

    MyJzvdStd jzvdStd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = this;

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_playback_h);

        videoPath = getIntent().getStringExtra("vedioPath");
        vedioName = getIntent().getStringExtra("vedioName");

        enterType = getIntent().getIntExtra("enterType", 0);
        Filename = getIntent().getStringExtra("Filename");
        // The "Filename" extra is replaced by the base name of videoPath, so "/x/y/clip.MP4" gives
        // "clip"; the path must contain a dot after its last slash, or substring throws.
        Filename = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.lastIndexOf("."));

        LuLog.i(TAG, videoPath);
        LuLog.i(TAG, Filename);

        initTitleBar();



        jzvdStd = findViewById(R.id.jz_video);

        jzvdStd.setUp(videoPath, null);

        // Glide loads the preview image from the same path that the player streams.
        Glide.with(this).load(videoPath).into(jzvdStd.thumbImageView);

        // Registers this activity to receive progress and completion events from the player.
        jzvdStd.callback = this;

        initView();
        initDialog();

    }

    public void initTitleBar(){
        ImageView backImg = (ImageView)findViewById(R.id.backBtn);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void initView() {
        captureImg = (ImageView) findViewById(R.id.captureImg);
        shareImg = (ImageView) findViewById(R.id.shareImg);
        deleteImg = (ImageView) findViewById(R.id.deleteImg);
        deleteImg.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        captureImg.setOnClickListener(this);
    }

    private boolean _isFirstAppear = true;
    @Override
    protected void onResume() {
        super.onResume();

        // The first appearance starts playback from the beginning; later ones resume where onPause
        // paused it.
        if (_isFirstAppear)
        {
            _isFirstAppear = false;
            jzvdStd.startVideo();
        } else {
            MyJzvdStd.goOnPlayOnResume();
        }
    }

    @Override
    public void onBackPressed() {
        // When the player handles the back press itself, the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        MyJzvdStd.goOnPlayOnPause();

        LuLog.d(TAG, "onPause...");
        super.onPause();
    }



    @Override
    protected void onStop() {
        LuLog.d(TAG, "onStop...");

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LuLog.d(TAG, "onDestroy.......");

        try{
            // Exceptions while releasing the players are ignored so teardown completes.
            Jzvd.releaseAllVideos();
        }catch (Exception e){
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.captureImg) {
                if (showError) {
                    Toast.makeText(this, getResources().getString(R.string.file_error), Toast.LENGTH_SHORT).show();

                } else {
                    // The frame is written to storage on a separate thread so file I/O runs off
                    // the UI thread.
                    new Thread(new caputerThread()).start();
                }
        } else if (id == R.id.shareImg) {
                try {
                    List<Uri> imageUris = new ArrayList<>();
                    File file = new File(videoPath);
                    Uri uri;

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                        uri = FileProvider.getUriForFile(this, getPackageName() +  ".fileprovider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    imageUris.add(uri);

                    // The list holds one URI here, so a single-stream ACTION_SEND is built.
                    boolean multiple = imageUris.size() > 1;
                    Intent intent = new Intent(
                            multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);

                    if (multiple) {
                        intent.setType("video/*");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                                (ArrayList<? extends Parcelable>) imageUris);
                    } else {
                        intent.setType("video/*");
                        intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
                    }
                    startActivity(Intent.createChooser(intent,"Share"));
                }catch(Exception e){}

        } else if (id == R.id.deleteImg) {

                // Playback stays paused while the confirmation dialog is open.
                MyJzvdStd.goOnPlayOnPause();

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.dev_file_delete_one_tip_msg));
                // The positive button carries the cancel label and only resumes playback; the
                // negative button carries the confirm label and performs the deletion.
                builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        MyJzvdStd.goOnPlayOnResume();

                    }
                });


                builder.setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        File file = new File(videoPath);
                        if (file.exists()) {
                            file.delete();
                        }

                        // The deletion is reported through a static field of the screen named by
                        // enterType: for a downloaded file the video name goes to
                        // DownLoadFileActivity, otherwise the full path is added to
                        // LocalFileActivity.selectedImgPaths.
                        if (enterType == 1) {
                            DownLoadFileActivity.playBackDeleteFile = vedioName;
                        } else {
                            LocalFileActivity.selectedImgPaths.add(videoPath);
                        }

                        finish();

                    }
                });

                builder.show();
        }
    }

    @Override
    public void onProgress(int progress, long position, long duration) {

        LuLog.d(TAG, "11progress = " + progress + " position = " + position + " duration = " + duration);

    }

    @Override
    public void onStateAutoComplete() {
        // Returns the player to its start state once the clip plays to the end.
        jzvdStd.reset();
        LuLog.d(TAG, "onStateAutoComplete");
    }


    public void initDialog() {
        // Spinner with the wait message that neither the back key nor outside touches can dismiss.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.operation_wait));
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    class caputerThread extends Thread {
        @Override
        public void run() {
            try {
                // Copies the frame currently shown in the player's TextureView; null means no
                // frame is available and nothing is saved.
                Bitmap bitmap = jzvdStd.textureView.getBitmap();
                if (bitmap != null) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MMdd_HHmmss");
                    // The name is FileUtil.IMAGE_FILE_PATH plus a timestamp to the second and
                    // "_001.JPG", so two captures in the same second share a name and the later
                    // one overwrites the earlier.
                    String name = FileUtil.IMAGE_FILE_PATH + simpleDateFormat.format(new Date()) + "_001.JPG";
                    File file = new File(name);
                    file.createNewFile();
                    FileOutputStream outputStream = new FileOutputStream(file);
                    try {
                        // JPEG at quality 90; the finally block closes the stream even if compress
                        // or flush throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }

                    // The flag and toast are handled on the UI thread; only a capture from a local
                    // file sets LocalFileActivity.localImgUpdate.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if(enterType == 0){
                                LocalFileActivity.localImgUpdate = true;
                            }

                            xToast.makeText(PlayBackActivity_H.this, getResources().getString(R.string.photosaved)).show();
                        }
                    });

                }

            } catch (Exception e) {
                // Any failure during capture or writing is only logged, and no toast is shown.
                e.printStackTrace();
            }
        }
    }

}
