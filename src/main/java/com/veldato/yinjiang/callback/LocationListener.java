/*
 * Turns each AMap location fix into a city id stored in Constant.CITYID, then posts the fix on
 * EventBus for other components. A fix in "北京" sets "2". A fix in "贵州省" picks an id by exact match
 * on its district name. Every other successful fix, and every failed fix, gets the fallback
 * "2998". Because the post comes after the id is set, subscribers handling the location already
 * see the new CITYID.
 */
package com.veldato.yinjiang.callback;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.veldato.module.common.Model.Constant;

import org.greenrobot.eventbus.EventBus;

public class LocationListener implements AMapLocationListener {

    private boolean loading=false;
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null fix skips all id changes, so CITYID keeps its previous value.
        if (aMapLocation != null) {
            // Only a successful fix is mapped. Any error code goes to the else branch, which sets
            // the fallback and logs the error.
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // The city name must equal "北京" exactly. For that city the id set here is never
                // overwritten below, because the province check fails and the else-if excludes the
                // same city.
                if (aMapLocation.getCity().equals("北京")) {
                    Constant.CITYID = "2";
                }
                // Province and district are compared by exact equality, so only names spelled
                // exactly as in the cases match.
                String province = aMapLocation.getProvince();
                String district = aMapLocation.getDistrict();
                if (province.equals("贵州省")) {
                    // Starts at the fallback id, which is also the id the switch gives "观山湖区", so
                    // a district missing from the switch ends with that same id.
                    String cityId = "2998";
                    // Maps each listed district name to its own id string: district "遵义市" gives
                    // "3000" and "凯里市" gives "3053". The ids are kept as strings and stored
                    // unchanged in CITYID.
                    switch (district) {
                        case "贵阳市":
                            cityId = "2982";
                            break;
                        case "清镇市":
                            cityId = "2983";
                            break;

                        case "开阳县":
                            cityId = "2984";
                            break;
                        case "修文县":
                            cityId = "2985";
                            break;
                        case "息烽县":
                            cityId = "2986";
                            break;

                        case "花溪区":
                            cityId = "2987";
                            break;

                        case "白云区":
                            cityId = "2988";
                            break;

                        case "乌当区":
                            cityId = "2989";
                            break;

                        case "云岩区":
                            cityId = "2990";
                            break;

                        case "南明区":
                            cityId = "2991";
                            break;

                        case "小河区":
                            cityId = "2992";
                            break;

                        // Names ending in 市, 县 or 区 are each separate cases with their own id.
                        // Every case ends with break, so a match never falls through into a later
                        // case.
                        case "六盘水市":
                            cityId = "2994";
                            break;

                        case "水城县":
                            cityId = "2995";
                            break;
                        case "盘县":
                            cityId = "2996";
                            break;
                        case "六枝特区":
                            cityId = "2997";
                            break;
                        // This case assigns the same id as the fallback, so from CITYID alone a
                        // fix here cannot be told apart from an unmatched district.
                        case "观山湖区":
                            cityId = "2998";
                            break;

                        case "遵义市":
                            cityId = "3000";
                            break;
                        case "赤水市":
                            cityId = "3001";
                            break;
                        case "仁怀市":
                            cityId = "3002";
                            break;
                        case "潘州区":
                            cityId = "3003";
                            break;
                        case "绥阳县":
                            cityId = "3004";
                            break;
                        case "桐梓县":
                            cityId = "3005";
                            break;
                        case "习水县":
                            cityId = "3006";
                            break;
                        case "凤冈县":
                            cityId = "3007";
                            break;
                        case "正安县":
                            cityId = "3008";
                            break;
                        case "余庆县":
                            cityId = "3009";
                            break;
                        case "湄潭县":
                            cityId = "3010";
                            break;

                        case "汇川区":
                            cityId = "3013";
                            break;

                        case "红花岗区":
                            cityId = "3014";
                            break;

                        case "安顺市":
                            cityId = "3016";
                            break;

                        case "普定县":
                            cityId = "3017";
                            break;

                        case "平坝区":
                            cityId = "3018";
                            break;

                        case "镇宁布依族苗族自治县":
                            cityId = "3019";
                            break;

                        case "紫云苗族布依族自治县":
                            cityId = "3020";
                            break;

                        case "关岭布依族苗族自治县":
                            cityId = "3021";
                            break;

                        case "铜仁市":
                            cityId = "3023";
                            break;

                        case "德江县":
                            cityId = "3024";
                            break;

                        case "江口县":
                            cityId = "3025";
                            break;

                        case "思南县":
                            cityId = "3026";
                            break;

                        case "石阡县":
                            cityId = "3027";
                            break;

                        case "玉屏侗族自治县":
                            cityId = "3028";
                            break;

                        case "松桃苗族自治县":
                            cityId = "3029";
                            break;

                        case "印江土家族苗族自治县":
                            cityId = "3030";
                            break;

                        case "沿河土家族自治县":
                            cityId = "3031";
                            break;

                        case "万山区":
                            cityId = "3032";
                            break;

                        case "毕节市":
                            cityId = "3034";
                            break;

                        case "黔西县":
                            cityId = "3035";
                            break;

                        case "大方县":
                            cityId = "3036";
                            break;

                        case "织金县":
                            cityId = "3038";
                            break;

                        case "金沙县":
                            cityId = "3039";
                            break;

                        case "赫章县":
                            cityId = "3040";
                            break;

                        case "纳雍县":
                            cityId = "3041";
                            break;

                        case "威宁彝族回族苗族自治县":
                            cityId = "3042";
                            break;

                        case "兴义市":
                            cityId = "3044";
                            break;

                        case "望谟县":
                            cityId = "3045";
                            break;

                        case "兴仁县":
                            cityId = "3046";
                            break;

                        case "普安县":
                            cityId = "3047";
                            break;

                        case "册亨县":
                            cityId = "3048";
                            break;

                        case "晴隆县":
                            cityId = "3049";
                            break;

                        case "贞丰县":
                            cityId = "3050";
                            break;

                        case "安龙县":
                            cityId = "3051";
                            break;

                        case "凯里市":
                            cityId = "3053";
                            break;

                        case "施秉县":
                            cityId = "3054";
                            break;

                        case "从江县":
                            cityId = "3055";
                            break;

                        case "锦屏县":
                            cityId = "3056";
                            break;

                        case "镇远县":
                            cityId = "3057";
                            break;

                        case "麻江县":
                            cityId = "3058";
                            break;

                        case "台江县":
                            cityId = "3059";
                            break;

                        case "天柱县":
                            cityId = "3060";
                            break;

                        case "黄平县":
                            cityId = "3061";
                            break;

                        case "榕江县":
                            cityId = "3062";
                            break;

                        case "剑河县":
                            cityId = "3063";
                            break;

                        case "三穗县":
                            cityId = "3064";
                            break;

                        case "雷山县":
                            cityId = "3065";
                            break;

                        case "黎平县":
                            cityId = "3066";
                            break;

                        case "岑巩县":
                            cityId = "3067";
                            break;

                        case "丹寨县":
                            cityId = "3068";
                            break;

                        case "都匀市":
                            cityId = "3070";
                            break;

                        case "福泉市":
                            cityId = "3071";
                            break;

                        case "贵定县":
                            cityId = "3072";
                            break;

                        case "惠水县":
                            cityId = "3073";
                            break;

                        case "罗甸县":
                            cityId = "3074";
                            break;

                        case "瓮安县":
                            cityId = "3075";
                            break;

                        case "荔波县":
                            cityId = "3076";
                            break;

                        case "龙里县":
                            cityId = "3077";
                            break;

                        case "平塘县":
                            cityId = "3078";
                            break;

                        case "长顺县":
                            cityId = "3079";
                            break;

                        case "独山县":
                            cityId = "3080";
                            break;

                        case "三都水族自治县":
                            cityId = "3081";
                            break;
                    }
                    // Runs for every fix in the province. If no case matched, cityId is still the
                    // "2998" fallback.
                    Constant.CITYID = cityId;
                } else if (!aMapLocation.getCity().equals("北京")) {
                    // Every other fix outside the province gets the same fallback id as an error
                    // fix; Beijing keeps its own.
                    Constant.CITYID = "2998";
                }
            } else {
                // Any error code, whatever its value, sets the fallback id; the code and error
                // text are then logged under the tag "AmapError".
                Constant.CITYID = "2998";
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
        //发布定位结果
        EventBus.getDefault().post(aMapLocation);
    }
}
