package com.veldato.module.common.net.listener;

/**
 * Callback of RequestUtils: the unwrapped result as a JSON string, or the error text. Both run on
 * the main thread.
 */
public interface DisposeDataListener {

    void onSuccess(String responseObj);

    void onFailure(String reasonObj);
}
