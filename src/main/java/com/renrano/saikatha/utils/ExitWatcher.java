/*
 * Registers a receiver for the system-dialogs-closing broadcast and maps its "reason" extra to the
 * listener: "homekey" goes to onPrimaryExit and "recentapps" to onSecondaryExit, and any other
 * reason is ignored. setListener must be called before the first broadcast arrives, because the
 * receiver calls the listener without a null check.
 */
package com.renrano.saikatha.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells when the user leaves the app through the system keys: the home key (primary) or recent
 * apps (secondary), from the reason of Intent.ACTION_CLOSE_SYSTEM_DIALOGS.
 */
public class ExitWatcher {
    public interface Listener {
        void onPrimaryExit();

        void onSecondaryExit();
    }

    private final Context context;
    private Listener listener;

    public ExitWatcher(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Each call registers another receiver on the stored context and nothing here unregisters it,
     * so a second call makes each exit reported twice.
     */
    public void start() {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason))
                    listener.onPrimaryExit();
                else if ("recentapps".equals(reason))
                    listener.onSecondaryExit();
            }
        }, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
