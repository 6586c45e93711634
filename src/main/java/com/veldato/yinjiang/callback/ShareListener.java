/*
 * Shows a toast for each outcome of a Tencent share request: cancelled, completed or failed. The
 * result object and the error details are not read.
 */
package com.veldato.yinjiang.callback;

import com.veldato.module.common.ui.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class ShareListener implements IUiListener {
    @Override
    public void onCancel() {

        ToastUtils.show("分享取消");
    }

    @Override
    public void onComplete(Object o) {

        ToastUtils.show("分享成功");
    }

    @Override
    public void onError(UiError uiError) {

        ToastUtils.show("分享错误 ");
    }

}
