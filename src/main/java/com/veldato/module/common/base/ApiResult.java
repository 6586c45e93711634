package com.veldato.module.common.base;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Read-only response holder of a status flag, typed result and error text; it has no setters.
 */
public class ApiResult<T> {
    /**
     * @字段说明 status
     */
    private boolean status;

    /**
     * @字段说明 result
     */
    private T result;

    /**
     * @字段说明 errormsg
     */
    private String errormsg;


    public boolean isStatus() {
        return status;
    }

    public T getResult() {
        return result;
    }


    public String getErrorMsg() {
        return errormsg;
    }

    /**
     * The envelope of a reply body, or null when the body is empty or is no envelope, such as the
     * error page of a gateway.
     */
    public static ApiResult parse(String body) {
        try {
            return new Gson().fromJson(body, ApiResult.class);
        } catch (JsonParseException e) {
            return null;
        }
    }


}
