package com.veldato.module.common.Model;

/** One target of the share panel: its icon, its name and whether it is set up. */
public class ShareModel {

    private int shareRes;
    private int shareName;
    private boolean configData;

    public ShareModel(int shareRes, int shareName, boolean configData) {
        this.shareRes = shareRes;
        this.shareName = shareName;
        this.configData = configData;
    }

    public int getShareRes() {
        return shareRes;
    }

    public int getShareName() {
        return shareName;
    }

    public boolean isConfigData() {
        return configData;
    }
}
