/*
 * Describes one boot page image, the address it links to and how long it stays on screen.
 */
package com.veldato.module.common.Model;

/** A boot (advert) page; residence_time in seconds. */
public class BootModel {

    private String img_url;
    private String jump_url;
    /**
     * Whole seconds; 0 when unset.
     */
    private int residence_time;

    public String getImg_url() {
        return img_url;
    }

    public String getJump_url() {
        return jump_url;
    }

    public int getResidence_time() {
        return residence_time;
    }
}
