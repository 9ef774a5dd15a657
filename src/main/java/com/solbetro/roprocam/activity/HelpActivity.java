/*
 * Shows the help page bundled in the app's assets inside a zoomable WebView, under a title bar
 * whose left button closes the screen. From KitKat on, the status bar is translucent and the title
 * bar is shifted down by its height.
 */
package com.solbetro.roprocam.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garretro.campalviper.R;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.view.TitleBarView;

public class HelpActivity extends BaseActivity {

	private TitleBarView titleBar;
	private Context context;
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
  
        context = this;
        setContentView(R.layout.device_help);
        initTitleBar();
       WebView webView = (WebView) findViewById(R.id.webView);
        
        webView.loadUrl("file:///android_asset/helppdf.html");
        // Wide viewport with overview mode fits the page to the screen width at first; the zoom
        // settings let the user enlarge it by pinching or with the built-in controls.
        webView.getSettings().setUseWideViewPort(true); 
        webView.getSettings().setLoadWithOverviewMode(true); 
        webView.getSettings().setSupportZoom(true); 
        webView.getSettings().setBuiltInZoomControls(true); 

        webView.getSettings().setUseWideViewPort(true); 
        // Single-column layout fits content into the view width; the repeated viewport and
        // overview calls set the same values again.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
        webView.getSettings().setLoadWithOverviewMode(true); 


    }  

	public void initTitleBar(){
		titleBar = (TitleBarView)super.findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setTitleText(R.string.help);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
			// Moves the title below the see-through status bar.
			titleBar.setTitleTopMaging(statusBarHeight);

		}
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				HelpActivity.this.finish();
			}
		});
	}
}
