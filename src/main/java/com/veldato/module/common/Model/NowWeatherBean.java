/*
 * Holds the current weather reply as nested objects: a status code, then data, then condition,
 * which carries the condition text, its id and the temperature.
 */
package com.veldato.module.common.Model;

/** Current weather reply of the weather API. */
public class NowWeatherBean {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private ConditionBean condition;

        /**
         * Null when unset, so check it before reading the fields below.
         */
        public ConditionBean getCondition() {
            return condition;
        }

        public static class ConditionBean {

            private String condition;
            private String conditionId;
            /**
             * The temperature is kept as a string, so a caller must parse it before doing any
             * arithmetic.
             */
            private String temp;

            public String getCondition() {
                return condition;
            }

            public String getConditionId() {
                return conditionId;
            }

            public String getTemp() {
                return temp;
            }
        }
    }
}
