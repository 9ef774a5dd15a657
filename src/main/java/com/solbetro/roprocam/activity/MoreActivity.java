/*
 * Wires three rows to start HelpActivity, DeviceFeedBack and DeviceFWUpdate on tap, and fills a
 * text view with the version name from Utils.getVersionName. The activities are started with
 * startActivity, so nothing is returned to this screen.
 */
package com.solbetro.roprocam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretro.campalviper.R;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.TitleBarView;

/**
 * Screen offering help, feedback, firmware update and the app's version name.
 */
public class MoreActivity extends BaseActivity {

    private TitleBarView titleBar;
    /**
     * Kept so initTitleBar can pass it to ScreenUtil when measuring the status bar.
     */
    private Context context;
    private LinearLayout feedback_layout, help_layout, fwupdate_layout;
    private TextView appversion_des_text;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.device_more);

        // Must run after setContentView, since it looks up R.id.title_bar in the inflated layout.
        initTitleBar();

        help_layout = findViewById(R.id.help_layout);
        help_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MoreActivity.this, HelpActivity.class);
                startActivity(it);
            }
        });

        feedback_layout = findViewById(R.id.feedback_layout);
        feedback_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreActivity.this, DeviceFeedBack.class));
            }
        });

        appversion_des_text = findViewById(R.id.appversion_des_text);

        this.getPackageManager();
        // The version label is filled once in onCreate and is not refreshed later.
        String appVerName = Utils.getVersionName(this);
        appversion_des_text.setText(appVerName);

        fwupdate_layout = (LinearLayout)findViewById(R.id.fwupdate_layout);
        fwupdate_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(MoreActivity.this, DeviceFWUpdate.class);
                startActivity(it);
            }
        });



    }


    public void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);

        titleBar.setTitleText(R.string.title_more);
        titleBar.setBtnLeftImage(R.mipmap.back_cicle);

        // 安卓4.4以上沉浸式状态栏效果
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The status bar height becomes the title's top margin so the title clears the
            // translucent bar.
            int statusBar = ScreenUtil.getStatusBarHeight(context);
            titleBar.setTitleTopMaging(statusBar);
        }

        titleBar.setBtnLeftOnclickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The back button only closes this screen; no result is set for the
                        // caller.
                        finish();
                    }
                }
        );

    }

}
