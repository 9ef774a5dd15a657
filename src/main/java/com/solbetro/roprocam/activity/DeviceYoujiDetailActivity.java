/*
 * Shows one recorded trip from the static YouJiItem: its route on a Google map with start and end
 * markers, and its time, distance, speed and height figures in text views. The caller must set
 * item before starting the activity, because onCreate reads it through initTitleBar and initView,
 * and the map callback reads it again once the map is ready. A receiver for system-dialog
 * broadcasts watches the home and recent-apps keys. A home press that did not follow a recent-apps
 * press disconnects a matching camera Wi-Fi and then kills the whole app after a short delay.
 */
package com.solbetro.roprocam.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garretro.campalviper.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.WiFiUtil;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.vo.YouJiItem;

import java.util.ArrayList;
import java.util.List;

public class DeviceYoujiDetailActivity extends FragmentActivity implements OnMapReadyCallback, ViewTreeObserver.OnGlobalLayoutListener {
    private LineChart chart1;
    private Context context;
	private TitleBarView titleBar;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives only as long as this
	 * activity.
	 */
	private HomeWatcherReceiver mHomeWatcherReceiver = null;
	/**
	 * Set by a recent-apps broadcast and cleared by the next home-key broadcast, so a home press
	 * that comes right after a recent-apps press does not quit the app.
	 */
	boolean menuOnClick = false;
	GoogleMap mGoogleMap;
	/**
	 * Once the map is ready this holds the same object the item returns, so setting its color here
	 * also changes the item's options.
	 */
	PolylineOptions rectOptions;
	MapFragment mapFragment;
	/**
	 * Static input for this screen; onCreate and onMapReady dereference it without a null check,
	 * so it must be set before the activity starts.
	 */
	public static YouJiItem item;
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        // Must come before setContentView, because window features can't be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_youji_detail);
        initTitleBar();
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, after initView below has already filled in the text views.
        mapFragment.getMapAsync(this);
        initView();
        SysApplication.getInstance().addActivity(this);
        mHomeWatcherReceiver = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The overload that takes an export flag exists from API 26, the first level above N_MR1;
        // older devices use the two-argument form.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
            registerReceiver(mHomeWatcherReceiver, homeFilter, Context.RECEIVER_EXPORTED);
        }else{
            registerReceiver(mHomeWatcherReceiver, homeFilter);
        }
    }
	
	public void initTitleBar(){
		titleBar = (TitleBarView)super.findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		// The title is the item's date string with any ".RAW" text removed.
		titleBar.setTitleTextStr(item.getDate().replace(".RAW", ""));
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		// From KitKat on, the status bar is made see-through, so the title bar is pushed down by
		// the status bar height to stay below it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(statusBarHeight);

		}
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				DeviceYoujiDetailActivity.this.finish();
			}
		});
	}
	// Closes all activities and kills the process after a short delay.
	class quiteAppThread  implements Runnable{

		@Override
		public void run() {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			SysApplication.getInstance().closeAllActivitys();

			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
	}
	@Override  
    protected void onStop() {  
        super.onStop();  
    }
	  @Override  
	    protected void onDestroy() {  
	        super.onDestroy();  
	  
	        // The catch keeps a failed unregister, such as one for a receiver that was never
	        // registered, from crashing teardown.
	        if (mHomeWatcherReceiver != null) {  
	            try {  
	                unregisterReceiver(mHomeWatcherReceiver);  
	            } catch (Exception e) {  
	                e.printStackTrace();  
	            }  
	  
	        }  
	          
	    }  
	  // On the home key, leaves the camera Wi-Fi and quits the app, unless the recent-apps key came first.
	  public class HomeWatcherReceiver extends BroadcastReceiver {  
		    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";  
		    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";  
		    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";  
		  
		    @Override  
		    public void onReceive(Context context, Intent intent) {  
		        String action = intent.getAction();  
		        if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {  
		            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);  
		            if (TextUtils.equals(SYSTEM_DIALOG_REASON_HOME_KEY, reason)) {  
		                // A recent-apps press just before swallows this one home event and resets
		                // the flag.
		                if (menuOnClick) {
							menuOnClick = false;

						} else {
							String SSID = WiFiUtil.getConnectedSSID(context);
							if (SSID != null && !"".equals(SSID)) {
								// Drops the first and last character, then tests the remaining
								// name against the four camera prefixes.
								SSID = SSID.substring(1, SSID.length() - 1);
								if (SSID.startsWith("HDC100") || SSID.startsWith("HDC200")
										|| SSID.startsWith("HDC300") || SSID.startsWith("HDC400")) {
									WiFiUtil.disconnect(context);
								}

							}
							// Runs on a new thread so the 200 ms wait in quiteAppThread does not
							// block this broadcast callback.
							new Thread(new quiteAppThread()).start();
						}  
		                  
		            }  
		            if (TextUtils.equals(SYSTEM_DIALOG_REASON_RECENT_APPS, reason)) {  

		                  menuOnClick = true;
		                  
		            }  
		        }  
		    }  
		}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		 mGoogleMap = googleMap;
			int size = item.getLineDetail().getPoints().size();
			// With zero points nothing is drawn and the camera is not moved; only the layout
			// listener below is added.
			if (size > 0 ) {
							rectOptions = item.getLineDetail();
							rectOptions.color(Color.BLUE);
							mGoogleMap.addPolyline(rectOptions);
							  LatLng latLng = item.getLineDetail().getPoints().get(0);
							  // The first and last points mark the start and end; a one-point
							  // route puts both markers on the same spot.
							  LatLng latLng2 = item.getLineDetail().getPoints().get(item.getLineDetail().getPoints().size()-1);
							  mGoogleMap.addMarker(new MarkerOptions().position(latLng)
									  .icon((BitmapDescriptorFactory
                                              
							                .fromResource(R.mipmap.map_start_icon))));
							  mGoogleMap.addMarker(new MarkerOptions().position(latLng2)
		                                
               .icon((BitmapDescriptorFactory
                               
            .fromResource(R.mipmap.map_end_icon))));
							  List<LatLng> latLngs = rectOptions.getPoints();
		                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
		                        // Every route point widens the bounds, so the camera fits the
		                        // whole track and not just its ends.
		                        for (LatLng latLng1 : latLngs) {
		                                builder.include(latLng1);
		                        }
		                        final CameraUpdate cu1;
		                        // 30 is padding in pixels around the route; this bounds form needs
		                        // the map view already laid out, so the move is posted to the view
		                        // and runs after its layout.
		                        cu1 = CameraUpdateFactory.newLatLngBounds(builder.build(), 30);
		                        // Posting to the map view defers the camera change until after its
		                        // pending layout.
		                        mapFragment.getView().post(new Runnable() {
		                            @Override
		                            public void run() {
		                                mGoogleMap.moveCamera(cu1); 
		                                // The jump has already placed the camera, so this
		                                // animation runs toward the same target.
		                                mGoogleMap.animateCamera(cu1); 
		                            }
		                        });
		        }
			// Added whether or not the route had points.
			mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
	
	/**
	 * Measures the diagonal from the southwest to the northeast corner in meters and compares it
	 * with the limit; for example, a 40 m diagonal against a limit of 50 returns true.
	 */
	private boolean areBoundsTooSmall(LatLngBounds bounds, int minDistanceInMeter) {
	    float[] result = new float[1];
	    Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude, result);
	    return result[0] < minDistanceInMeter;
	}
	public void initView(){  
		TextView driveTime = (TextView) findViewById(R.id.driveTime)  ;
		driveTime.setText(item.getDrive_time()+getResources().getString(R.string.min));
		TextView driveLength = (TextView) findViewById(R.id.driveLength) ;
	 driveLength.setText(item.getDrive_length()+"KM");
		TextView driveSpeed = (TextView) findViewById(R.id.driveSpeed) ;
		driveSpeed.setText(item.getDrive_speed()+"KM/h");
		TextView startTime = (TextView) findViewById(R.id.startTime);
		String sTime = item.getStartTime();
		// Only strings longer than 16 characters are reformatted; shorter ones are shown
		// unchanged.
		if (sTime.length()>16) {
			// Reformats by fixed positions: characters 1-4, 5-6 and 7-8 joined by dashes, then a
			// space, then characters 9-10, 11-12 and 13-14 joined by colons; character 0 and
			// everything after index 14 are dropped.
			StringBuffer tmpStr1 = new StringBuffer(sTime.substring(1, 5));

			tmpStr1 = tmpStr1.append("-").append(sTime.substring(5, 7));
			tmpStr1 = tmpStr1.append("-").append(sTime.substring(7, 9));

			tmpStr1 = tmpStr1.append(" ").append(sTime.substring(9, 11));
			tmpStr1 = tmpStr1.append(":").append(sTime.substring(11, 13));
			tmpStr1 = tmpStr1.append(":").append(sTime.substring(13, 15));
			sTime = tmpStr1.toString();
		}
		startTime.setText(sTime);
		TextView endTime = (TextView) findViewById(R.id.endTime)  ;
		
		String sTime1 = item.getEndTime();
		// Uses the same fixed-position reformat as the start time above.
		if (sTime1.length()>16) {
			StringBuffer tmpStr1 = new StringBuffer(sTime1.substring(1, 5));

			tmpStr1 = tmpStr1.append("-").append(sTime1.substring(5, 7));
			tmpStr1 = tmpStr1.append("-").append(sTime1.substring(7, 9));

			tmpStr1 = tmpStr1.append(" ").append(sTime1.substring(9, 11));
			tmpStr1 = tmpStr1.append(":").append(sTime1.substring(11, 13));
			tmpStr1 = tmpStr1.append(":").append(sTime1.substring(13, 15));
			sTime1 = tmpStr1.toString();
		}
		endTime.setText(sTime1); 
		
		TextView tdriveLength = (TextView) findViewById(R.id.ddriveLength) ; 
		tdriveLength.setText(item.getDrive_length()+"KM");
		TextView tdriveSpeed = (TextView) findViewById(R.id.scSpeed) ;
		tdriveSpeed.setText(item.getDrive_speed()+"KM/h");
		TextView high = (TextView) findViewById(R.id.drive_high_speed);
		
		high.setText(item.getFastestSpeed()+"KM/h");

		TextView total = (TextView) findViewById(R.id.taotalHp)  ;
		total.setText(item.getTotalHb()+"m");
		TextView hp = (TextView) findViewById(R.id.haipaHighest);
		hp.setText(item.getMostHighHb()+"m");
		
		// Drive time is in minutes, split into hours and minutes; for example, 125 gives 2 and 5,
		// shown as "02:05:00", with the seconds always 00.
		int shour = item.getDrive_time()/60;

		int sminute = item.getDrive_time()%60;
		String hour = String.valueOf(shour);
		String minute = String.valueOf(sminute);
		// Pads to two digits only, so 100 or more hours prints three digits.
		if (shour < 10) {
			hour = "0"+hour;
		}
		if (sminute < 10) {
			minute = "0"+minute;
		}
		
		TextView ddriveTime = (TextView) findViewById(R.id.ddriveTime)  ;
		ddriveTime.setText(hour+":"+minute+":00"); 

    }
	public void initChart(){
		 chart1 = (LineChart) findViewById(R.id.chart1);
	        chart1.setDrawGridBackground(false);
	        chart1.setDrawBorders(false);
	        // The chart data comes from getLineData, whose points are fixed inside that method.
	        chart1.setData(getLineData(5,30));
	}
	/**
	 * Builds one smooth, filled green line from four hard-coded y values at x indexes 0 to 3, each
	 * matched to the label at the same position in xVals.
	 */
	private LineData getLineData(int count, float range) {

		
        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add("00:00:01");
        xVals.add("00:05:21");
        xVals.add("00:13:38");
        xVals.add("00:20:34");
        
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        yVals.add(new Entry((float) (1.3), 0));
        yVals.add(new Entry((float) (20.3), 1));
        yVals.add(new Entry((float) (16.3), 2));
        yVals.add(new Entry((float) (4.3), 3));
        
        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals, "");
        set1.setLineWidth(1.75f);
        set1.setCircleSize(3f);
        set1.setColor(Color.rgb(0,255,25));
        set1.setCircleColor(Color.rgb(0,255,25));
        set1.setHighLightColor(Color.rgb(0,255,25));
        
      ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1);
        // With circles off and cubic drawing at intensity 0.6, only the curved line and the fill
        // under it show.
        set1.setDrawCircles(false);
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.6f);
        set1.setDrawFilled(true);
        set1.setFillColor(Color.rgb(0,255,25));
        // create a data object with the datasets
        return new LineData(xVals, set1);

	}
	/**
	 * Required by OnGlobalLayoutListener; it does nothing on layout passes.
	 */
	@Override
	public void onGlobalLayout() {
	}

}
