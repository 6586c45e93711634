package com.veldato.module.common.base;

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


}
