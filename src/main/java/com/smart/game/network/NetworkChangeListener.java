/*
 * Callback that gets the context and whether the network is now available.
 */
package com.smart.game.network;

import android.content.Context;

/**
 * Based on network monitoring
 */
public interface NetworkChangeListener {
    void onNetworkStateChange(Context aContext, boolean aIsNetworkAvailable);
}
