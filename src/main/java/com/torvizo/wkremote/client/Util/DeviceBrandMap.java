/*
 * Maps a device model string to a display brand name by substring matching against the keyword
 * keys of a static table. The table is filled once in a static initializer. It is public and
 * mutable, so entries added elsewhere take part in later lookups.
 */
package com.torvizo.wkremote.client.Util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class DeviceBrandMap {

    public static Map<String, String> brandNames = new HashMap<>();
    static {
        brandNames.put("mele", "迈乐盒子");
        brandNames.put("Letvx", "乐视电视");
        brandNames.put("letv", "乐视盒子");
        brandNames.put("amlogic8726mx", "乐视盒子");
        brandNames.put("alexwang", "乐视盒子");
        brandNames.put("mygica", "美如画盒子");
        brandNames.put("i5d", "我播盒子");
        brandNames.put("mitv", "小米电视");
        brandNames.put("mibox", "小米盒子");
        brandNames.put("aliyun", "阿里云盒子");
        brandNames.put("skyworth", "创维电视");
        brandNames.put("konka", "康佳电视");
        brandNames.put("tcl","TCL电视");
        brandNames.put("hisense","海信电视");
        brandNames.put("wasu","华数盒子");
        brandNames.put("i71", "爱奇艺盒子");
        brandNames.put("diyomate", "迪优美特");
        brandNames.put("magicbox", "天猫魔盒");
        brandNames.put("tianyun", "天敏盒子");
        brandNames.put("10moons", "天敏盒子");
        brandNames.put("lcd1server", "创维电视");
        brandNames.put("full aosp on godbox", "海美迪盒子");
        brandNames.put("hiandroid", "海美迪盒子");
        brandNames.put("himedia", "海美迪盒子");
        brandNames.put("histbandroid", "海美迪盒子");
        brandNames.put("s1001", "飞看盒子");
        brandNames.put("ubuntu", "飞看盒子");
        brandNames.put("geeya_ott_v", "金亚智能盒");
        brandNames.put("b-200", "百度影棒");
        brandNames.put("led50k600x3d", "海信电视");
        brandNames.put("softwinerevb", "糖豆盒子");
        brandNames.put("tp mini","TPmini");
        brandNames.put("aftb", "FireTV");
        brandNames.put("mbx reference board", "完美星空");
        brandNames.put("dm100", "大麦盒子");
        brandNames.put("ninss", "英菲克盒子");
        brandNames.put("px2700", "海信盒子");
        brandNames.put("mstart", "乐视电视");
        brandNames.put("c2", "乐视盒子");
        brandNames.put("pbfa3211a", "PPBOX");
        brandNames.put("m321", "荣耀盒子");
        brandNames.put("m330", "华为盒子");
    }

    /**
     * The model is lower-cased and every key is tested as a substring of it. Each match overwrites
     * result, so when several keys match, the one visited last in HashMap iteration order wins.
     * Example: "MiBOX3" becomes "mibox3", which contains "mibox". A null or empty model, or no
     * match, yields an empty string.
     */
    public static String getBrandName(String model){

        String result = "";

        if(TextUtils.isEmpty(model)){
            return result;
        }

        for(String keyword : brandNames.keySet()){
            if(model.toLowerCase().contains(keyword) && keyword.length() > 0){
                result = brandNames.get(keyword);
            }
        }

        return result;
    }
}
