/*
 * Shows one device setting's choices as a list, marks the value passed in as selected, and on a
 * tap sends the chosen value to the connected camera and closes. The caller's "resid" extra picks
 * the option list from Commend and, later, which command is sent. The "value" extra picks the
 * preselected row. A tap updates the selection flags on the UI thread. A background worker then
 * branches on Utils.g_deviceType, sends either an HTTP request built from HttpUtils.settingNomal
 * or an LuMstarDataCenter call, and finishes the activity afterwards.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garretro.campalviper.R;
import com.solbetro.mstar.LuMstarDataCenter;
import com.solbetro.roprocam.adapter.GraphicListAdapter;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.List;

public class LuDeviceSettiongOptionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TitleBarView titleBar;
    private ListView listView;
    /**
     * Name of the value currently in effect; the row whose name equals it starts selected.
     */
    private String currItemStr;

    private Context context;
    private GraphicListAdapter adapter;
    private List<GraphicItem> datalist;

    /**
     * Id of the settings row that opened this screen; it stays -1 only until onCreate reads the
     * "resid" extra, and it steers both initDataList and the worker's command choice.
     */
    int layoutResId = -1;

    @Override
    protected void onCreate(Bundle arg0) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(arg0);

        context = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.graphic_listview);

        initTitleBar();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Both extras are read without checks, so the caller must supply a non-null "value" and a
        // "resid" matching one of the layouts tested in initDataList.
        currItemStr = extras.getString("value");
        layoutResId = extras.getInt("resid");

        // Must run after currItemStr and layoutResId are set and before the adapter is built,
        // since the adapter is handed datalist itself.
        initDataList();

        listView = findViewById(R.id.graphiclistview);
        adapter = new GraphicListAdapter(context, datalist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }

    public void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);

        titleBar.setTitleText(R.string.xunhuanluying);
        titleBar.setBtnLeftImage(R.mipmap.back_cicle);

        // 安卓4.4以上沉浸式状态栏效果
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The title is pushed down by the status bar height so it is not drawn beneath the now
            // translucent status bar.
            int statusBar = ScreenUtil.getStatusBarHeight(context);
            titleBar.setTitleTopMaging(statusBar);
        }

        titleBar.setBtnLeftOnclickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
    }

    /**
     * Points datalist at one of Commend's static option lists rather than a copy, so selection
     * flags written here and in onItemClick stay on those shared items after this screen closes.
     * For example, with currItemStr "B" and names "A", "B", "C", only "B" ends up selected; if no
     * name matches, none is. A layoutResId outside the nine tested ids leaves datalist null and
     * the loop throws.
     */
    public void initDataList() {

        if(layoutResId == R.id.sound_level_layout){
            datalist = Commend.soundLevelArr;
        }else if(layoutResId == R.id.sound_language_layout){
            datalist = Commend.soundLanguageArr;
        }else if(layoutResId == R.id.parking_duration_layout){
            datalist = Commend.parkingDurationArr;
        }else if(layoutResId == R.id.parking_guard_layout){
            datalist = Commend.parkingGuardArr;
        }else if(layoutResId == R.id.rear_mirror_layout){
            datalist = Commend.rearMirrorArr;
        }else if(layoutResId == R.id.frequency_layout){
            datalist = Commend.frequencyArr;
        }else if(layoutResId == R.id.exposure_layout){
            datalist = Commend.HS_Exposure;
        }else if(layoutResId == R.id.tv_mode_layout){
            datalist = Commend.HS_TVtype;
        }else if(layoutResId == R.id.nvt_parking_duration_layout){
            datalist = Commend.nvtParkingDurationArr;
        }


        for(int i = 0; i < datalist.size(); i ++){
            GraphicItem gitem = datalist.get(i);
            if(currItemStr.equals(gitem.getName())){
                gitem.setSelect(true);
            }else{
                gitem.setSelect(false);
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up/home action closes the screen; the call still falls through to the superclass
            // afterwards.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // All flags are cleared first so exactly one row, the tapped one, is selected when the
        // adapter redraws.
        for(int i = 0; i < datalist.size(); i ++){
            GraphicItem gitem = datalist.get(i);
            gitem.setSelect(false);
        }

        GraphicItem selectItem = datalist.get(position);
        selectItem.setSelect(true);
        adapter.notifyDataSetChanged();

        // The value sent to the device is the item's id, not its list position, even though the
        // worker stores it as position.
        Thread update = new Thread(new updateStatus(Integer.valueOf(selectItem.getId())));
        update.start();
    }


    /**
     * Sends one chosen value to the camera off the UI thread, then closes this screen. Only the
     * branch matching both the device type and layoutResId sends anything; other combinations,
     * including every jieli case, just finish.
     */
    class updateStatus extends Thread{
        int position;
        public updateStatus(int position){
            this.position = position;
        }

        @Override
        public void run() {

            if(Utils.g_deviceType == Utils.LuDeviceType_nvt){
                if(layoutResId == R.id.parking_guard_layout){
                // XCMD in the template becomes the command looked up for the setting and XPAR the
                // value; for a template like "...cmd=XCMD&par=XPAR", command "C" and value 2 give
                // "...cmd=C&par=2".
                String url = HttpUtils.settingNomal.replace("XCMD", Commend.settingItemMap.get(HttpUtils.g_parking_guard).getCmd()).replace("XPAR", String.valueOf(position));
                HttpUtils.submitGetData(url);
                }else if(layoutResId == R.id.rear_mirror_layout){
                    String url = HttpUtils.settingNomal.replace("XCMD", Commend.settingItemMap.get(HttpUtils.g_rear_mirror).getCmd()).replace("XPAR", String.valueOf(position));
                    HttpUtils.submitGetData(url);
                }else if(layoutResId == R.id.frequency_layout){
                    String url = HttpUtils.settingNomal.replace("XCMD", Commend.settingItemMap.get(HttpUtils.g_frequency).getCmd()).replace("XPAR", String.valueOf(position));
                    HttpUtils.submitGetData(url);
                }else if(layoutResId == R.id.exposure_layout){
                    String url = HttpUtils.settingNomal.replace("XCMD", Commend.settingItemMap.get(HttpUtils.g_exposure).getCmd()).replace("XPAR", String.valueOf(position));
                    HttpUtils.submitGetData(url);
                    try {
                        // Only the exposure setting waits half a second after its request before
                        // the screen closes.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else if(layoutResId == R.id.tv_mode_layout){
                    String url = HttpUtils.settingNomal.replace("XCMD", Commend.settingItemMap.get(HttpUtils.g_tvmode).getCmd()).replace("XPAR", String.valueOf(position));
                    HttpUtils.submitGetData(url);
                }else if(layoutResId == R.id.nvt_parking_duration_layout){
                    String url = HttpUtils.settingNomal.replace("XCMD", Commend.settingItemMap.get(HttpUtils.g_parking_duration).getCmd()).replace("XPAR", String.valueOf(position));
                    HttpUtils.submitGetData(url);
                }
            }else if(Utils.g_deviceType == Utils.LuDeviceType_mstar){
                // set to wifi dev
                if(layoutResId == R.id.sound_level_layout){
                    // On this device type the value goes through LuMstarDataCenter instead of a
                    // URL, and only these three layouts are handled.
                    LuMstarDataCenter.setSoundLevel(position);
                }else if(layoutResId == R.id.sound_language_layout){
                    LuMstarDataCenter.setSoundLanguage(position);
                }else if(layoutResId == R.id.parking_duration_layout){
                    LuMstarDataCenter.setParkingDuration(position);
                }

            }else if(Utils.g_deviceType == Utils.LuDeviceType_jieli){

            }

            ((Activity)context).finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
