/*
 * Android service that does work only in onTaskRemoved: when the app's task is removed, it writes
 * a debug log line and passes the application context to OCVLog.cache.
 */
package com.norvario.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.norvario.core.error.OCVLog;

public class LoggingService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("LOGGING", "caching...");
        OCVLog.cache(getApplicationContext());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
