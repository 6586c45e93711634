package com.veldato.module.common.ui.network;

/**
 * Kind of the active network connection.
 */
public enum NetworkType {
    NETWORK_WIFI,
    NETWORK_MOBILE,
    NETWORK_NO
}
