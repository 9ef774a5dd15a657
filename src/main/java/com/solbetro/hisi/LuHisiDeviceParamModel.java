/*
 * Parses a comma-separated list of raw setting values into parallel lists of raw values and
 * display labels, and tracks which value is selected. Labels come from a static map, built once
 * from the first Context given and shared by all instances.
 */
package com.solbetro.hisi;

import android.content.Context;

import com.garretro.campalviper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LuHisiDeviceParamModel
{
    public String capacityName;
    public List<String> capacityArr;
    public List<String> localCapacityArr;
    public int curIndex;
    public String curCapacity;
    /**
     * Built lazily by the first constructor call, so labels stay in that first context's language.
     */
    public static HashMap< String, String > localizableDict ;

    public LuHisiDeviceParamModel(  String capacities, String name, Context context){

        capacityArr = new ArrayList<>();
        localCapacityArr = new ArrayList<>();
        capacityName = name;
        String str;
        if( localizableDict == null ) {
            localizableDict = new HashMap<>();
            // For example, i = 5 adds keys "5MIN" and "5min", both mapping to "5 " followed by the
            // min string.
            for (int i = 1; i <= 30; i++) {
                localizableDict.put(String.format("%dMIN", i), String.format("%d %s", i, context.getResources().getString(R.string.min)));
                localizableDict.put(String.format("%dmin", i), String.format("%d %s", i, context.getResources().getString(R.string.min)));
            }

            localizableDict.put("OFF", context.getResources().getString(R.string.setting_describ_off));
            localizableDict.put("LOW", context.getResources().getString(R.string.setting_describ_low));
            localizableDict.put("MIDDLE", context.getResources().getString(R.string.setting_describ_med));
            localizableDict.put("HIGH", context.getResources().getString(R.string.setting_describ_high));
        }

        // An empty string yields one empty option, since split returns [""].
        String[] parts = capacities.split(",");
        int i = 0;
        for (i=0;i< parts.length;i++) {
            str = parts[i];
            // Localized label; the raw value when it has no translation
            str = localizableDict.getOrDefault(str, str);
            localCapacityArr.add(str);
            // Raw value and label share an index.
            capacityArr.add(parts[i]);
        }
        curIndex = 0;
    }


    public void setCurrentCapacity( String strCapacity )
    {
        curCapacity = strCapacity;
        if( curCapacity == null )
        {
            return;
        }
        // Gives -1 when the value is not an option; null leaves curIndex unchanged.
        curIndex = capacityArr.indexOf(curCapacity);
    }

}
