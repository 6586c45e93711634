/*
 * Mirrors the weather API's forecast reply: a status code and a data object with a list of
 * forecasts, each with a day and a night temperature.
 */
package com.veldato.module.common.Model;

import java.util.List;

/** Forecast reply of the weather API. */
public class WeatherDataBean {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * This is null when the reply has no forecast list, so check it before iterating.
         */
        private List<ForecastBean> forecast;

        public List<ForecastBean> getForecast() {
            return forecast;
        }

        public static class ForecastBean {

            /**
             * The temperatures are kept as text, not numbers, and must be parsed before any
             * arithmetic.
             */
            private String tempDay;
            private String tempNight;

            public String getTempDay() {
                return tempDay;
            }

            public String getTempNight() {
                return tempNight;
            }
        }
    }
}
