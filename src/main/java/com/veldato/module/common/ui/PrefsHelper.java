package com.veldato.module.common.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    /**
     * Cached from the first context passed in. Later calls reuse it and ignore their context
     * argument.
     */
    private static SharedPreferences prefs;
    private static String prefsName="new";


    /**
     * 存储的数据（SharedPreferences方法实现）
     */
    public static void putValue(Context context,String key, String value){
        if(null==prefs){
            prefs=context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        }
        // commit() writes synchronously and blocks the calling thread until the value is on disk.
        prefs.edit().putString(key,value).commit();
    }


    /**
     * 获取存储的数据(SharedPreferences实现）
     */
    public static String getValue(Context context,String key, String defVal){
        if(null==prefs){
            prefs=context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        }
        return prefs.getString(key,defVal);
    }


    /**
     *  删除该key对应的对象(SharedPreferences)
     */
    public static void removeValue(Context context,String key){
        if(null==prefs){
            prefs=context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        }
        prefs.edit().remove(key).commit();
    }
}
