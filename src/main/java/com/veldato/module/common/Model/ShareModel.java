package com.veldato.module.common.Model;

/** One target of the share panel: its icon, its name and whether it is set up. */
public class ShareModel {

    private int shareRes;
    private int shareName;
    private boolean configured;

    public ShareModel(int shareRes, int shareName, boolean configured) {
        this.shareRes = shareRes;
        this.shareName = shareName;
        this.configured = configured;
    }

    public int getShareRes() {
        return shareRes;
    }

    public int getShareName() {
        return shareName;
    }

    public boolean isConfigured() {
        return configured;
    }
}
