/*
 * String helpers: a null-or-whitespace check and a map from the digits 1 to 9 to Chinese numerals.
 */
package com.veldato.module.common.ui;

/**
 * 字符串操作工具包
 */
public class StringUtils {

    /**
     * 判断字符串是否为null或全为空格
     *
     * @param str 待校验字符串
     * @return true 空，false 不为空
     */
    public static boolean isBlank(String str) {
        // trim removes all characters up to U+0020, so tabs and newlines also count as blank.
        return null == str || str.trim().length() == 0;
    }

    /**
     * 传递数字进来，获得中文的数字
     */
    public static String toChineseNumeral(int number){
        if(number==1){
            return "一";
        }else if(number==2){
            return "二";
        }else if(number==3){
            return "三";
        }else if(number==4){
            return "四";
        }else if(number==5){
            return "五";
        }else if(number==6){
            return "六";
        }else if(number==7){
            return "七";
        }else if(number==8){
            return "八";
        }else if(number==9){
            return "九";
        }else {
            // Any number outside 1 to 9, including 0, 10 and negatives, yields an empty string.
            return "";
        }
    }
}
