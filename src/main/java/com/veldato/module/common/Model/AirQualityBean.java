/*
 * Holds the air quality reply as nested objects: a status code at the top, then data, then aqi,
 * whose pm25 reading is kept as a string.
 */
package com.veldato.module.common.Model;

/** Air quality reply of the weather API. */
public class AirQualityBean {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private Aqi aqi;

        public Aqi getAqi() {
            return aqi;
        }

        public static class Aqi {

            private String pm25;

            /**
             * A caller must check both getData and getAqi for null before reaching this value.
             */
            public String getPm25() {
                return pm25;
            }
        }
    }
}
