/*
 * Describes one service entry: its id, display name, head image, the web address it opens, and
 * whether login is needed first.
 */
package com.veldato.module.common.Model;

/** A service or activity web page. */
public class AppActivityVoListBean {

    private String activityid;
    private String activity_name;
    private String head_img;
    private String app_url;
    private boolean need_login;

    public String getActivityid() {
        return activityid;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getApp_url() {
        return app_url;
    }

    /**
     * Named get rather than is, and false when nothing sets the field.
     */
    public boolean getNeed_login() {
        return need_login;
    }
}
