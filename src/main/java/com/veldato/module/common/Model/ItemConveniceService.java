/*
 * Names one group of convenience services and holds its entries. Both fields stay null until
 * filled.
 */
package com.veldato.module.common.Model;

import java.util.List;

/** A group of convenience services. */
public class ItemConveniceService {

    private String type_name;
    private List<AppActivityVoListBean> appActivityVoList;

    public String getType_name() {
        return type_name;
    }

    public List<AppActivityVoListBean> getAppActivityVoList() {
        return appActivityVoList;
    }
}
