/*
 * Broadcast receiver that, on each connectivity broadcast, looks up the current network kind and
 * posts it on the default EventBus.
 */
package com.veldato.module.common.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldato.module.common.event.NetworkChangeEvent;
import com.veldato.module.common.ui.NetworkUtils;
import com.veldato.module.common.ui.network.NetworkType;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts a NetworkChangeEvent whenever the connectivity changes.
 */
public class NetWorkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's extras are ignored; the state is read fresh from the system on every
        // broadcast.
        NetworkType type = NetworkUtils.getNetworkType();
        // The connected flag is true for wifi and for mobile, and false only for NETWORK_NO.
        EventBus.getDefault().post(new NetworkChangeEvent(type != NetworkType.NETWORK_NO, type));
    }
}
