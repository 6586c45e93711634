/*
 * Compound header view showing the current weather: an icon, the current temperature, a min–max
 * range, a text description and air-pollution figures. The constructor inflates the layout and
 * binds each text and image view. The setters then write into those views independently and in any
 * order. Each setter leaves its views unchanged when its input is empty, but numeric inputs are
 * parsed with Integer.valueOf, so non-integer text throws NumberFormatException.
 */
package com.veldato.yinjiang.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldato.yinjiang.R;

public class HeadWeatherView extends RelativeLayout {
    private ImageView weatherIcon;
    //温度
    private TextView currentTemperatureText;
    private TextView temperatureRangeText;

    //天气情况文本描述
    private TextView weatherDescribeText;
    //污染情况
    private TextView pollutionLevelText;
    //污染指数
    private TextView pollutionIndexText;
    //pm2.5指数
    private TextView pollutionPm25Text;


    private Context mContext;

    /**
     * All constructors chain to the three-argument one, so inflation and view binding happen in
     * one place.
     */
    public HeadWeatherView(Context context) {
        this(context, null);
    }

    public HeadWeatherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadWeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.view_head_weather, this, true);
        weatherIcon = (ImageView) findViewById(R.id.iconWeather);
        currentTemperatureText = (TextView) findViewById(R.id.currentTemperature);
        temperatureRangeText = (TextView) findViewById(R.id.temperatureRange);
        weatherDescribeText = (TextView) findViewById(R.id.weatherDescribe);
        pollutionLevelText = (TextView) findViewById(R.id.weatherPollution);
        pollutionIndexText = (TextView) findViewById(R.id.weatherPollutionIndex);
        pollutionPm25Text = (TextView) findViewById(R.id.weatherPollutionPM25);

    }

    /**
     * Shows the index text, then maps it to a level label by inclusive bands: 0–50 优, 51–100 良,
     * and 101–150, 151–200, 201–300, 301–500 and 501–1000 for the stronger levels. For example,
     * "75" shows 75 and 良. A negative value or one above 1000 matches no band and clears the level
     * text. Empty or null input returns before anything changes.
     */
    public void setWeatherPollutionIndex(String index) {

        if (TextUtils.isEmpty(index) || index == null) {
            return;
        }
        String level = "";
        // The index text is set before parsing, so a value such as "75.5" is still shown when
        // Integer.valueOf then throws.
        pollutionIndexText.setText(index);
        Integer pm25 = Integer.valueOf(index);
        // The bands are contiguous integers, so every value from 0 to 1000 gets exactly one label.
        if (pm25 >= 0 && pm25 <= 50) {
            level = "优";
        } else if (pm25 >= 51 && pm25 <= 100) {
            level = "良";
        } else if (pm25 >= 101 && pm25 <= 150) {
            level = "轻度污染";
        } else if (pm25 >= 151 && pm25 <= 200) {
            level = "中度污染";
        } else if (pm25 >= 201 && pm25 <= 300) {
            level = "重度污染";
        } else if (pm25 >= 301 && pm25 <= 500) {
            level = "严重污染";
        } else if (pm25 >= 501 && pm25 <= 1000) {
            level = "污染爆表";
        }
        pollutionLevelText.setText(level);
    }

    /**
     * Writes the lower value first, whichever argument holds it: min "30" and max "20" give
     * 20℃~30℃. Equal values take the else branch and print the same either way. If either argument
     * is empty, the previous range stays, and a non-integer throws NumberFormatException.
     */
    public void setTemperatureRange(String min, String max) {
        if (TextUtils.isEmpty(min) || TextUtils.isEmpty(max)) {

            return;
        }
        if (Integer.valueOf(max) > Integer.valueOf(min)) {
            temperatureRangeText.setText(min + "℃~" + max + "℃");
        } else {
            temperatureRangeText.setText(max + "℃~" + min + "℃");
        }
    }

    /**
     * Temperature and description update only when non-empty, so blank input keeps the last
     * values. Both texts are set before the icon code is parsed, so they stay updated even if
     * parsing throws. Each known code picks the drawable with the matching number, for example 13
     * gives w13.
     */
    public void setWeatherInfo(String temperature, String description, String conditionId) {

        if (!TextUtils.isEmpty(temperature)) {
            currentTemperatureText.setText(temperature);
        }
        if (!TextUtils.isEmpty(description)) {
            weatherDescribeText.setText(description);
        }
        // conditionId must be an integer code. Null or non-numeric text throws
        // NumberFormatException. Codes with no case, such as 11, 12, 21–28, 37–43 or above 46,
        // keep the previous icon.
        switch (Integer.valueOf(conditionId)){
            case 0:
                // setBackgroundResource puts the icon in the view background and replaces whatever
                // was there before.
                weatherIcon.setBackgroundResource(R.drawable.w0);
                break;
            case 1:
                weatherIcon.setBackgroundResource(R.drawable.w1);
                break;
            case 2:
                weatherIcon.setBackgroundResource(R.drawable.w2);
                break;
            case 3:
                weatherIcon.setBackgroundResource(R.drawable.w3);
                break;
            case 4:
                weatherIcon.setBackgroundResource(R.drawable.w4);
                break;
            case 5:
                weatherIcon.setBackgroundResource(R.drawable.w5);
                break;
            case 6:
                weatherIcon.setBackgroundResource(R.drawable.w6);
                break;
            case 7:
                weatherIcon.setBackgroundResource(R.drawable.w7);
                break;
            case 8:
                weatherIcon.setBackgroundResource(R.drawable.w8);
                break;
            case 9:
                weatherIcon.setBackgroundResource(R.drawable.w9);
                break;
            case 10:
                weatherIcon.setBackgroundResource(R.drawable.w10);
                break;
            case 13:
                weatherIcon.setBackgroundResource(R.drawable.w13);
                break;
            case 14:
                weatherIcon.setBackgroundResource(R.drawable.w14);
                break;
            case 15:
                weatherIcon.setBackgroundResource(R.drawable.w15);
                break;
            case 16:
                weatherIcon.setBackgroundResource(R.drawable.w16);
                break;
            case 17:
                weatherIcon.setBackgroundResource(R.drawable.w17);
                break;
            case 18:
                weatherIcon.setBackgroundResource(R.drawable.w18);
                break;
            case 19:
                weatherIcon.setBackgroundResource(R.drawable.w19);
                break;
            case 20:
                weatherIcon.setBackgroundResource(R.drawable.w20);
                break;
            case 29:
                weatherIcon.setBackgroundResource(R.drawable.w29);
                break;
            case 30:
                weatherIcon.setBackgroundResource(R.drawable.w30);
                break;
            case 31:
                weatherIcon.setBackgroundResource(R.drawable.w31);
                break;
            case 32:
                weatherIcon.setBackgroundResource(R.drawable.w32);
                break;
            case 33:
                weatherIcon.setBackgroundResource(R.drawable.w33);
                break;
            case 34:
                weatherIcon.setBackgroundResource(R.drawable.w34);
                break;
            case 35:
                weatherIcon.setBackgroundResource(R.drawable.w35);
                break;
            case 36:
                weatherIcon.setBackgroundResource(R.drawable.w36);
                break;
            case 44:
                weatherIcon.setBackgroundResource(R.drawable.w44);
                break;
            case 45:
                weatherIcon.setBackgroundResource(R.drawable.w45);
                break;
            case 46:
                weatherIcon.setBackgroundResource(R.drawable.w46);
                break;
        }
    }
}
