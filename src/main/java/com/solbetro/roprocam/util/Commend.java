/*
 * Holds app-wide setting option lists as public static fields and fills them from one of several
 * sources, each list being a sequence of GraphicItem entries built from an id string, a display
 * value and false. settingIteminit and settingIteminitHigh rebuild lists from settingItemMap,
 * which must be filled beforehand and is keyed by setting ids held in HttpUtils. init and initJL
 * load fixed defaults, with the JL video resolutions taken from LuJieLiDataCenter. initMstarMenu
 * rebuilds lists from a menu map keyed by menu names. Every method writes into the same static
 * lists, so whichever ran last decides a list's contents.
 */
package com.solbetro.roprocam.util;

import android.content.Context;

import com.garretro.campalviper.R;
import com.exception.MainApplication;
import com.solbetro.jieli.stream.dv.running2.util.LuJieLiDataCenter;
import com.solbetro.roprocam.vo.GraphicItem;
import com.solbetro.roprocam.vo.SettingItem;
import com.solbetro.roprocam.vo.SettingItemList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class Commend {

	/**
	 * Maps a setting id to its SettingItem. settingIteminit and settingIteminitHigh read it and
	 * copy each item's options in stored order; nothing in this class fills it, so lookups find
	 * nothing until other code has put items in.
	 */
	public static HashMap<String, SettingItem> settingItemMap = new HashMap<String, SettingItem>();
	public static HashMap<String, ArrayList<String>> mstarMenuMap = new HashMap<String, ArrayList<String>>();

	/**
	 * The lists below are cleared and refilled in place by the init methods, so anything holding a
	 * reference to a list sees the new contents rather than an older copy.
	 */
	public static  List<GraphicItem> photoResolutiondataList = new ArrayList<GraphicItem>();
	public static List<GraphicItem>  recordResolutiondatalist = new ArrayList<GraphicItem>();
	public static List<GraphicItem> cycleRecord = new ArrayList<GraphicItem>();
	public static List<GraphicItem> Language = new ArrayList<GraphicItem>();		// roprocam,录像设置语言 选项，繁体，简体都是中文
	public static List<GraphicItem> Language_cn = new ArrayList<GraphicItem>();		// roprocam,中文 语言选项
	public static List<GraphicItem> Language_tw = new ArrayList<GraphicItem>();		// roprocam,中文 语言选项
	public static List<GraphicItem> HS_TVtype  = new ArrayList<GraphicItem>();		// 制式 rop，jl 共用
	public static List<GraphicItem> frequencyArr = new ArrayList<GraphicItem>();	// roprocam 频率
	public static List<GraphicItem> HS_StopCarlook = new ArrayList<GraphicItem>();	// rop，jl 停车侦测
	public static List<GraphicItem> HS_Gsensor = new ArrayList<GraphicItem>();
	public static List<GraphicItem> HS_Exposure = new ArrayList<GraphicItem>();

	public static ArrayList<String> deleteFileList = new ArrayList<String>();

	public static boolean fresh_Local_Image = false;
	public static boolean fresh_Local_Video = false;
	public static boolean fresh_Local_Locked = false;


	public static List<GraphicItem> autoPowerOff = new ArrayList<GraphicItem>();
	public static List<GraphicItem> gpsStamp = new ArrayList<GraphicItem>();

	public static List<GraphicItem> parkingGuardArr = new ArrayList<GraphicItem>();
	public static List<GraphicItem> nvtParkingDurationArr = new ArrayList<GraphicItem>();
	public static List<GraphicItem> rearMirrorArr = new ArrayList<GraphicItem>();


	public static List<GraphicItem> soundLevelArr = new ArrayList<GraphicItem>();
	public static List<GraphicItem> soundLanguageArr = new ArrayList<GraphicItem>();
	public static List<GraphicItem> parkingDurationArr = new ArrayList<GraphicItem>();

	
	/**
	 * Rebuilds ten option lists from settingItemMap, one block per setting, each in the same
	 * pattern: clear the list, look up the item by its HttpUtils id, then copy each option's index
	 * and value. A list is cleared even when its item or options are missing, so a setting absent
	 * from the map ends with an empty list rather than keeping older entries.
	 */
	public static void settingIteminit(Context mContext){
		photoResolutiondataList.clear();
		String photo_size_setting_id= HttpUtils.g_photo_size;
		SettingItem photo_size_item = settingItemMap.get(photo_size_setting_id);
		if(null != photo_size_item){
			List<SettingItemList> optionList = photo_size_item.getOptions();
			if(null != optionList && optionList.size() > 0){
				for(SettingItemList option : optionList){
					// The option's own index becomes the item id, so ids follow the device's
					// numbering rather than list position. For example, options with indexes "2"
					// and "5" give items "2" and "5" at positions 0 and 1.
					photoResolutiondataList.add(new GraphicItem(option.getIndex(), option.getValue(), false));
				}
			}
		}
		
		recordResolutiondatalist.clear();
		String movie_size_setting_id= HttpUtils.g_movie_size;
		SettingItem movie_size_item = settingItemMap.get(movie_size_setting_id);
		if(null != movie_size_item){
			List<SettingItemList> optionList = movie_size_item.getOptions();
			if(null != optionList && optionList.size() > 0){
				for(SettingItemList option : optionList){
					recordResolutiondatalist.add(new GraphicItem(option.getIndex(), option.getValue(), false));
				}
			}
		}
		
		cycleRecord.clear();
		String movie_cycle_rec_setting_id= HttpUtils.g_movie_cycle_rec;
		SettingItem movie_cycle_rec_item = settingItemMap.get(movie_cycle_rec_setting_id);
		if(null != movie_cycle_rec_item){
			List<SettingItemList> optionList = movie_cycle_rec_item.getOptions();
			if(null != optionList && optionList.size() > 0){
				for(SettingItemList option : optionList){
					cycleRecord.add(new GraphicItem(option.getIndex(), option.getValue(), false));
				}
			}
		}
		
		autoPowerOff.clear();
		String autopoweroff_setting_id= HttpUtils.g_autopoweroff;
		SettingItem autopoweroff_item = settingItemMap.get(autopoweroff_setting_id);
		if(null != autopoweroff_item){
			List<SettingItemList> optionList = autopoweroff_item.getOptions();
			if(null != optionList && optionList.size() > 0){
				for(SettingItemList option : optionList){
					autoPowerOff.add(new GraphicItem(option.getIndex(), option.getValue(), false));
				}
			}
		}
		
		gpsStamp.clear();
		String gpsstamp_setting_id= HttpUtils.g_gpsstamp;
		SettingItem gpsstamp_item = settingItemMap.get(gpsstamp_setting_id);
		if(null != gpsstamp_item){
			List<SettingItemList> optionList = gpsstamp_item.getOptions();
			if(null != optionList && optionList.size() > 0){
				for(SettingItemList option : optionList){
					gpsStamp.add(new GraphicItem(option.getIndex(), option.getValue(), false));
				}
			}
		}


		parkingGuardArr.clear();
		String parking_guard_setting_id = HttpUtils.g_parking_guard;
		SettingItem parking_guard_item = settingItemMap.get(parking_guard_setting_id);
		if(null != parking_guard_item){
			List<SettingItemList> optionList = parking_guard_item.getOptions();
			if(null != optionList && optionList.size() > 0){
				for(SettingItemList option : optionList){
					parkingGuardArr.add(new GraphicItem(option.getIndex(), option.getValue(), false));
				}
			}
		}


		rearMirrorArr.clear();
		String rear_mirror_setting_id = HttpUtils.g_rear_mirror;
		SettingItem rear_mirror_item = settingItemMap.get(rear_mirror_setting_id);
		if(null != rear_mirror_item){
			List<SettingItemList> optionList = rear_mirror_item.getOptions();
			if(null != optionList && optionList.size() > 0){
				for(SettingItemList option : optionList){
					rearMirrorArr.add(new GraphicItem(option.getIndex(), option.getValue(), false));
				}
			}
		}


		nvtParkingDurationArr.clear();
		// From this source, parking durations go into nvtParkingDurationArr; parkingDurationArr is
		// filled separately with fixed values by initMstarMenu.
		String nvtParkingDuration_setting_id = HttpUtils.g_parking_duration;
		SettingItem nvtParkingDuration_item = settingItemMap.get(nvtParkingDuration_setting_id);
		if(null != nvtParkingDuration_item){
			List<SettingItemList> optionList = nvtParkingDuration_item.getOptions();
			if(null != optionList && optionList.size() > 0){
				for(SettingItemList option : optionList){
					nvtParkingDurationArr.add(new GraphicItem(option.getIndex(), option.getValue(), false));
				}
			}
		}



		HS_TVtype.clear();
		String g_tvmode= HttpUtils.g_tvmode;
		SettingItem tvmode_item = settingItemMap.get(g_tvmode);

		if(null != tvmode_item){
			List<SettingItemList> optionList = tvmode_item.getOptions();
			if(null != optionList && optionList.size() > 0){
				for(SettingItemList option : optionList){
					HS_TVtype.add(new GraphicItem(option.getIndex(), option.getValue(), false));
				}
			}
		}

		//曝光补偿
		HS_Exposure.clear();
		String g_exposure= HttpUtils.g_exposure;
		SettingItem exposure_item = settingItemMap.get(g_exposure);
		if(null != exposure_item){
			List<SettingItemList> optionList = exposure_item.getOptions();
			if(null != optionList && optionList.size() > 0){
				for(SettingItemList option : optionList){
					HS_Exposure.add(new GraphicItem(option.getIndex(), option.getValue(), false));
				}
			}
		}

	}
	
	/**
	 * Uses the same pattern as settingIteminit for three more lists (g-sensor, parking and
	 * frequency), so they can be rebuilt on their own. Each list is emptied when its setting is
	 * missing from the map.
	 */
	public static void settingIteminitHigh(){

		//g-sensor
		HS_Gsensor.clear();
		String g_gsensor= HttpUtils.g_gsensor;
		SettingItem g_gsensor_item = settingItemMap.get(g_gsensor);
		if(null != g_gsensor_item){
			List<SettingItemList> optionList = g_gsensor_item.getOptions();
			if(null != optionList && optionList.size() > 0){
				for(SettingItemList option : optionList){
					HS_Gsensor.add(new GraphicItem(option.getIndex(), option.getValue(), false));
				}
			}
		}

		//停车录像 r拍 拍照
		HS_StopCarlook.clear();
		String g_parking= HttpUtils.g_parking;
		SettingItem g_parking_item = settingItemMap.get(g_parking);
		if(null != g_parking_item){
			List<SettingItemList> optionList = g_parking_item.getOptions();
			if(null != optionList && optionList.size() > 0){
				for(SettingItemList option : optionList){
					HS_StopCarlook.add(new GraphicItem(option.getIndex(), option.getValue(), false));
				}
			}
		}

		frequencyArr.clear();
		String g_frequency= HttpUtils.g_frequency;
		SettingItem g_frequency_item = settingItemMap.get(g_frequency);
		if(null != g_frequency_item){
			List<SettingItemList> optionList = g_frequency_item.getOptions();
			if(null != optionList && optionList.size() > 0){
				for(SettingItemList option : optionList){
					frequencyArr.add(new GraphicItem(option.getIndex(), option.getValue(), false));
				}
			}
		}



	}

	/**
	 * Loads fixed defaults into six lists, with ids equal to list position; lists not cleared here
	 * keep whatever they held. The cycle entries take localized strings from
	 * MainApplication.context, which must be set before this runs.
	 */
	public static void init(){
    	photoResolutiondataList.clear();
    	recordResolutiondatalist.clear();
    	cycleRecord.clear();
    	Language.clear();
    	Language_cn.clear();
    	Language_tw.clear();

    	
    	// Ids run 0 to 7 in order across the eight fixed photo sizes.
    	photoResolutiondataList.add(new GraphicItem("0", "12M", false));
    	photoResolutiondataList.add(new GraphicItem("1", "10M", false));
    	photoResolutiondataList.add(new GraphicItem("2", "8M", false));
    	photoResolutiondataList.add(new GraphicItem("3", "5M", false));
    	photoResolutiondataList.add(new GraphicItem("4", "3M", false));
    	photoResolutiondataList.add(new GraphicItem("5", "2MHD", false));
    	photoResolutiondataList.add(new GraphicItem("6", "VGA", false));
    	photoResolutiondataList.add(new GraphicItem("7", "1M", false));

    	

    	recordResolutiondatalist.add(new GraphicItem("0", "1080P", false));
    	recordResolutiondatalist.add(new GraphicItem("1", "720P", false));
    	recordResolutiondatalist.add(new GraphicItem("2", "WVGA", false));

    	
    	cycleRecord.add(new GraphicItem("0", MainApplication.context.getString(R.string.setting_describ_off), false));
    	cycleRecord.add(new GraphicItem("1", MainApplication.context.getString(R.string.setting_describ_1min), false));
    	cycleRecord.add(new GraphicItem("2", MainApplication.context.getString(R.string.setting_describ_3min), false));
    	cycleRecord.add(new GraphicItem("3", MainApplication.context.getString(R.string.setting_describ_5min), false));

    	// The three language lists share the ids "6", "7" and "0" and differ only in their labels,
    	// so a chosen id means the same option whichever list was shown.
    	Language.add(new GraphicItem("6", "简体中文", false));
    	Language.add(new GraphicItem("7", "繁体中文", false));
    	Language.add(new GraphicItem("0", "English", false));

    	Language_cn.add(new GraphicItem("6", "简体中文", false));
    	Language_cn.add(new GraphicItem("7", "繁体中文", false));
    	Language_cn.add(new GraphicItem("0", "英语", false));

    	Language_tw.add(new GraphicItem("6", "簡體中文", false));
    	Language_tw.add(new GraphicItem("7", "繁體中文", false));
    	Language_tw.add(new GraphicItem("0", "英語", false));
    }
	/**
	 * 初始化 JL 设备的默认选项
	 */
    public static void initJL(){
    	// Video resolutions come from LuJieLiDataCenter's list as it is at call time; the other
    	// entries are fixed localized or literal values whose ids equal their list position.
    	photoResolutiondataList.clear();
    	recordResolutiondatalist.clear();
    	cycleRecord.clear();
    	HS_Gsensor.clear();
    	autoPowerOff.clear();
    	HS_StopCarlook.clear();
    	gpsStamp.clear();


    	photoResolutiondataList.add(new GraphicItem("0", "1M", false));
    	photoResolutiondataList.add(new GraphicItem("1", "2M", false));
    	photoResolutiondataList.add(new GraphicItem("2", "3M", false));

    	// The shared LuJieLiDataCenter instance must already hold the device's video resolutions;
    	// if it is read before they arrive, the resolution list stays empty.
    	ArrayList<String> videoResList = LuJieLiDataCenter.shareInstance().videoResList;
    	if(videoResList.size() > 0){
    		for(int i=0; i<videoResList.size(); i++){
    			// Ids are positions as strings. For example, ["1080P","720P"] yields items
    			// "0"->"1080P" and "1"->"720P".
    			recordResolutiondatalist.add(new GraphicItem(i+"", videoResList.get(i), false));
    		}
    	}
    	
    	cycleRecord.add(new GraphicItem("0", MainApplication.context.getString(R.string.setting_describ_off), false));
    	cycleRecord.add(new GraphicItem("1", MainApplication.context.getString(R.string.setting_describ_1min), false));
    	cycleRecord.add(new GraphicItem("2", MainApplication.context.getString(R.string.setting_describ_3min), false));
    	cycleRecord.add(new GraphicItem("3", MainApplication.context.getString(R.string.setting_describ_5min), false));
    	
    	HS_Gsensor.add(new GraphicItem("0", MainApplication.context.getString(R.string.setting_describ_off), false));
    	HS_Gsensor.add(new GraphicItem("1", MainApplication.context.getString(R.string.setting_describ_low), false));
    	HS_Gsensor.add(new GraphicItem("2", MainApplication.context.getString(R.string.setting_describ_med), false));
    	HS_Gsensor.add(new GraphicItem("3", MainApplication.context.getString(R.string.setting_describ_high), false));
    	
    	autoPowerOff.add(new GraphicItem("0", MainApplication.context.getString(R.string.setting_describ_off), false));
    	autoPowerOff.add(new GraphicItem("1", MainApplication.context.getString(R.string.setting_describ_1min), false));
    	autoPowerOff.add(new GraphicItem("2", MainApplication.context.getString(R.string.setting_describ_3min), false));
    	autoPowerOff.add(new GraphicItem("3", MainApplication.context.getString(R.string.setting_describ_5min), false));
    	

    }
    /**
     * 初始化mstar
     */
    public static void initMstarMenu(HashMap<String, ArrayList<String>>  menuMap){
    	// Only the five recognized keys replace a list. Unmatched keys are ignored, and lists
    	// whose key is absent keep their previous contents; keys must match exactly, including
    	// case.
    	Set<String> keys = menuMap.keySet();
    	for(String key :keys){
    		ArrayList<String> items =  menuMap.get(key);
    		if(key.equals("Videores")){
    			recordResolutiondatalist.clear();
    			for (int i=0;i<items.size();i++){
    				Integer index = i;
    				// Item ids are positions in the menu's own list. For example, ["ON","OFF"]
    				// gives "0"->"ON" and "1"->"OFF".
    				recordResolutiondatalist.add(new GraphicItem(index.toString(), items.get(i), false));
    			}
    		}else if(key.equals("Imageres")){
    			photoResolutiondataList.clear();
    			for (int i=0;i<items.size();i++){
    				Integer index = i;
    				photoResolutiondataList.add(new GraphicItem(index.toString(), items.get(i), false));
    			}
    		}else if(key.equals("LoopingVideo")){
    			cycleRecord.clear();
    			for (int i=0;i<items.size();i++){
    				Integer index = i;
    				cycleRecord.add(new GraphicItem(index.toString(), items.get(i), false));
    			}
    		}else if(key.equals("PowerSaving")){
    			autoPowerOff.clear();
    			for (int i=0;i<items.size();i++){
    				Integer index = i;
    				autoPowerOff.add(new GraphicItem(index.toString(), items.get(i), false));
    			}
    		}else if(key.equals("GSensor")){
				HS_Gsensor.clear();
				for (int i=0;i<items.size();i++){
					Integer index = i;
					HS_Gsensor.add(new GraphicItem(index.toString(), items.get(i), false));
				}
			}
    	}
		// The three lists below are rebuilt with fixed entries after the map is processed,
		// whichever keys the map held.
		soundLevelArr.clear();
		soundLevelArr.add(new GraphicItem("0", MainApplication.context.getString(R.string.setting_describ_low), false));
    	soundLevelArr.add(new GraphicItem("1", MainApplication.context.getString(R.string.setting_describ_med), false));
    	soundLevelArr.add(new GraphicItem("2", MainApplication.context.getString(R.string.setting_describ_high), false));

		soundLanguageArr.clear();
		// These labels are literal text and are not localized, unlike the sound level entries
		// above.
		soundLanguageArr.add(new GraphicItem("0", "English", false));
		soundLanguageArr.add(new GraphicItem("1", "Russia", false));


    	parkingDurationArr.clear();
    	parkingDurationArr.add(new GraphicItem("0", "6H", false));
    	parkingDurationArr.add(new GraphicItem("1", "12H", false));
    	parkingDurationArr.add(new GraphicItem("2", "24H", false));
    	parkingDurationArr.add(new GraphicItem("3", "48H", false));

    }



	


}
