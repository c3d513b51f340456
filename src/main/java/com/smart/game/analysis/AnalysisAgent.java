/*
 * Forwards analytics events to MobclickAgent and builds attribute maps from comma-separated
 * strings or varargs. Varargs values are keyed valueString0, valueString1 and so on, in argument
 * order. The map helpers split on commas: the string form keeps every part as text, and the object
 * form stores parts that parse as int as Integer.
 */
package com.smart.game.analysis;

import android.content.Context;

import com.smart.game.debug.DebugLogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalysisAgent {
    private static final String TAG = "AnalysisAgent";

    public static void onEvent(Context ctx, String eventId){
        MobclickAgent.onEvent(ctx, eventId);
    }

    public static void onEvent(Context ctx, String eventId, String label){
        MobclickAgent.onEvent(ctx, eventId, label);
    }

    /**
     * A single String argument selects this overload over the varargs one, so onEventMap(ctx, id,
     * "a,b") is split into valueString0=a and valueString1=b rather than sent as one value.
     */
    public static void onEventMap(Context ctx, String eventId, String map){
        Map<String, String> value = getStringMapFromString(map);
        MobclickAgent.onEvent(ctx,eventId, value);
    }

    /**
     * For example, values ("showSplashAd", "boot") give {valueString0=showSplashAd,
     * valueString1=boot}.
     */
    public static void onEventMap(Context ctx, String eventId, String... value){
        Map<String, String> map = new HashMap<>();
        for(int i=0; i < value.length; i++){
            map.put("valueString"+i, value[i]);
        }
        MobclickAgent.onEvent(ctx,eventId, map);
    }

    public static void onEventMap(Context ctx, String eventId, Map<String, Object> value){
        MobclickAgent.onEventObject(ctx,eventId, value);
    }

    public static void onEventValue(Context ctx, String eventId, String map, int value){
        Map<String, String> valueMap = getStringMapFromString(map);
        MobclickAgent.onEventValue(ctx, eventId, valueMap, value);
    }

    public static void onEventValue(Context ctx, String eventId, Map<String, String> value, int intValue){
        MobclickAgent.onEventValue(ctx, eventId, value, intValue);
    }

    public static void onEventValue(Context ctx, String eventId,  int intValue,  String... value){
        Map<String, String> map = new HashMap<>();
        for(int i=0; i < value.length; i++){
            map.put("valueString"+i, value[i]);
        }
        MobclickAgent.onEventValue(ctx,eventId, map, intValue);
    }

    /**
     * For example, "a,12" gives {value0="a", value1=12}. String.split drops trailing empty parts,
     * so "a,," gives only value0. A null argument throws NullPointerException.
     */
    public static Map<String,Object> getObjectMapFromString(String map){
        String[] parts = map.split(",");
        if((parts != null) && (parts.length != 0)){
            Map<String, Object> value_map = new HashMap<>();
            for(int i=0; i < parts.length;i++){
                String value = parts[i];
                try
                {
                    int num = Integer.parseInt(value);
                    value_map.put("value"+i, num);
                    // continue skips the String put below, so a parsed number is not overwritten.
                    continue;
                }
                catch (NumberFormatException e)
                {
                    System.out.println("\u5f02\u5e38\uff1a\"" + value + "\"\u4e0d\u662f\u6570\u5b57/\u6574\u6570...");
                }
                value_map.put("value"+i, value);
            }
            return value_map;
        }
        DebugLogUtil.e(TAG, "onEventMap value is invalid");
        return new HashMap<>();
    }

    /**
     * Splits the same way as getObjectMapFromString, but every value stays a string, keyed
     * valueString0, valueString1 and so on.
     */
    public static Map<String,String> getStringMapFromString(String map){
        String[] parts = map.split(",");
        if((parts != null) && (parts.length != 0)){
            Map<String, String> value_map = new HashMap<>();
            for(int i=0; i < parts.length;i++){
                String value = parts[i];
                value_map.put("valueString"+i, value);
            }
            return value_map;
        }
        DebugLogUtil.e(TAG, "onEventMap value is invalid");
        return new HashMap<>();
    }
}
