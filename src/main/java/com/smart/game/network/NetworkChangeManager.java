/*
 * Relays connectivity broadcasts to registered listeners through a background WorkerPool.
 * registerNetworkReceiver must be called with a Context before any change is reported. On each
 * broadcast the receiver checks the action, returns early when no listener is registered, reads
 * availability once through NetWorkUtils and queues a notification task. Adding, removing and
 * notifying are all submitted as tasks to the same pool instead of touching the listener set
 * directly; only the emptiness check in onReceive reads the set from the broadcast thread.
 */
package com.smart.game.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.smart.game.debug.DebugLogUtil;
import com.smart.game.network.utils.NetWorkUtils;
import com.smart.game.thread.Worker;
import com.smart.game.thread.WorkerPool;

import java.util.HashSet;
import java.util.Set;

public class NetworkChangeManager {
    private static final String TAG = "NetworkChangeManager";

    /**
     * A HashSet holds each listener once, by equals and hashCode, so adding the same listener
     * twice keeps one entry.
     */
    private Set<NetworkChangeListener> mListeners = new HashSet<NetworkChangeListener>();

    /**
     * Built with 1 in the constructor; every listener change and every notification is submitted
     * here.
     */
    private WorkerPool mNetworkChangeTaskPool;

    private final String TASK_KEY = "network_change";
    private final String TASK_ADD = "network_add_listener";
    private final String TASK_REMOVE = "network_remove_listener";

    /**
     * The holder class is initialised on the first call, so the instance is created lazily and
     * only once, under the JVM's class-initialisation locking.
     */
    public static NetworkChangeManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Public, so other instances with their own listener sets and pools can exist besides the
     * shared one.
     */
    public NetworkChangeManager() {
        mNetworkChangeTaskPool = new WorkerPool(1);
    }

    private static class SingletonHolder {
        private static final NetworkChangeManager sInstance = new NetworkChangeManager();
    }

    public void registerNetworkReceiver(Context aContext) {
        IntentFilter netWorkFilter = new IntentFilter();
        netWorkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registers the receiver object held in the field below, which the field initialiser
        // creates before this constructor body runs.
        aContext.registerReceiver(networkChangeReceiver, netWorkFilter);
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            // Ignores null intents and any action other than the connectivity change.
            if (aIntent == null || !(ConnectivityManager.CONNECTIVITY_ACTION.equals(aIntent.getAction()))) {
                DebugLogUtil.e(TAG, "onReceive, intent is null : " + (aIntent == null));
                return;
            }
            // When no listener is registered yet, the change is dropped and not replayed; because
            // adds run as queued tasks, a listener added just before a broadcast may not yet be
            // counted here.
            if (mListeners == null || mListeners.size() == 0) {
                DebugLogUtil.e(TAG, "onReceive, mListeners is null : " + (mListeners == null));
                return;
            }

            DebugLogUtil.d(TAG, "test onReceive");
            // Availability is read once on the broadcast thread, and that single value is passed
            // to every listener.
            boolean networkState = NetWorkUtils.isNetworkAvailable(aContext);
            DebugLogUtil.d(TAG, "test onReceive networkState:" + networkState);
            onNetworkChange(aContext, networkState);
            DebugLogUtil.d(TAG, "network change receiver is finish.");
        }
    }

    BroadcastReceiver networkChangeReceiver = new NetworkChangeReceiver();

    /**
     * Null entries are skipped; the listeners are added only when the queued task runs, not on
     * return.
     */
    public void addNetworkChangeListener(final NetworkChangeListener... aListeners) {
        mNetworkChangeTaskPool.execute(new Worker(TASK_ADD) {
            @Override
            protected void runTask() {
                for (NetworkChangeListener listener : aListeners) {
                    if (listener == null) continue;
                    mListeners.add(listener);
                }
            }
        });
    }

    /**
     * A null listener is ignored inside the task, and removal happens only when the task runs.
     */
    public void removeNetworkChangeListener(final NetworkChangeListener aListener) {
        mNetworkChangeTaskPool.execute(new Worker(TASK_REMOVE) {
            @Override
            protected void runTask() {
                if (aListener == null) return;
                mListeners.remove(aListener);
            }
        });
    }

    private void onNetworkChange(final Context aContext, final boolean aIsNetworkAvailable) {
        mNetworkChangeTaskPool.execute(new Worker(TASK_KEY) {
            @Override
            protected void runTask() {
                // Iterates over a snapshot, so a change to mListeners during a callback cannot
                // break this loop.
                Set<NetworkChangeListener> listeners = new HashSet<NetworkChangeListener>();
                listeners.addAll(mListeners);
                for (NetworkChangeListener listener : listeners) {
                    if (listener == null) {
                        DebugLogUtil.e(TAG, "one of mListeners is null.");
                        continue;
                    }
                    // An exception from one listener is logged, and the remaining listeners are
                    // still called.
                    try {
                        listener.onNetworkStateChange(aContext, aIsNetworkAvailable);
                        DebugLogUtil.d(TAG, "listener : " + listener.toString());
                    } catch (Exception e) {
                        DebugLogUtil.w(TAG, e);
                    }
                }
            }
        });
    }
}
