/*
 * Receives the answer to one backend request as a local broadcast. Each instance has a random id,
 * and register listens only for the response action with that id appended. BackendClient.request
 * must therefore get getId(), and register must come before the answer is sent. An "error" extra
 * means the request threw; otherwise the code and body are passed on. unregister stops the
 * listening.
 */
package se.lanteno.dynapp.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.UUID;

public abstract class BackendCallback {

    static final String ACTION_RESPONSE = BackendCallback.class.getName() + ".RESPONSE";

    private final String id = UUID.randomUUID().toString();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("error")) {
                onFailure(intent.getStringExtra("error"));
            } else {
                // A missing code reads as 0.
                onResponse(intent.getIntExtra("code", 0), intent.getStringExtra("body"));
            }
        }
    };

    public String getId() {
        return id;
    }

    public void register(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_RESPONSE + id));
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public abstract void onResponse(int code, String body);

    public abstract void onFailure(String err);
}
