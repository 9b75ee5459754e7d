// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (push service, not rebuilt): issues the per-install
// registration token itself (random UUID, kept in the app's SharedPreferences so every call returns the same one)
// and delivers it as a successful Task; with no connected network the Task fails with
// IOException("SERVICE_NOT_AVAILABLE") as FCM does offline. Tasks complete on the main looper.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.UUID;

public class FirebaseMessaging {
    private static final String PREFS = "firebase_messaging_stand_in";
    private static final String KEY_TOKEN = "registration_token";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseMessaging() {
    }

    /**
     * Returns the instance with no setup, unlike Firebase, which throws IllegalStateException when
     * the default FirebaseApp is not initialized.
     */
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        mainHandler.post(() -> {
            // The real SDK gets its context from FirebaseApp; the stand-in has none, so it takes the running
            // application from the hidden ActivityThread.currentApplication() (in android-all, set under Robolectric).
            Context context = ActivityThread.currentApplication();
            if (context == null) {
                source.setException(new IllegalStateException("No application context to keep the token in"));
            } else if (!isConnected(context)) {
                source.setException(new IOException("SERVICE_NOT_AVAILABLE"));
            } else {
                source.setResult(token(context));
            }
        });
        return source.getTask();
    }

    private static synchronized String token(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }

    @SuppressWarnings("deprecation")
    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        try {
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            // No ACCESS_NETWORK_STATE permission: the state is unknown, so try as if online.
            return true;
        }
    }
}
