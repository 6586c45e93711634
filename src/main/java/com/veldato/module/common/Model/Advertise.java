package com.veldato.module.common.Model;

/** The embedded advert of the mine page. */
public class Advertise {

    private String title;
    private String bg_url;
    private String jump_url;

    public String getTitle() {
        return title;
    }

    public String getBg_url() {
        return bg_url;
    }

    public String getJump_url() {
        return jump_url;
    }
}
