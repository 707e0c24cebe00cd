/*
 * Turns on Leanplum activity lifecycle tracking and installs a push notification customizer when
 * the process starts. The customizer sets the notification's small icon through the compat
 * builder. The framework-builder overload leaves notifications unchanged.
 */
package com.cytador;

import android.app.Application;
import android.app.Notification;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.cytador.unityplugin.R;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumPushNotificationCustomizer;
import com.leanplum.LeanplumPushService;

public class CytadorUnityPlayerApplication extends Application {
    private static final String TAG = "CytadorUnityPlayerApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"CytadorUnityPlayerApplication onCreate called");
        LeanplumActivityHelper.enableLifecycleCallbacks(this);
        LeanplumPushService.setCustomizer(new LeanplumPushNotificationCustomizer() {

            @Override
            public void customize(NotificationCompat.Builder builder, Bundle bundle) {
                builder.setSmallIcon(R.drawable.ic_icon_notif);
            }

            @Override
            public void customize(Notification.Builder builder, Bundle bundle, Notification.Style style) {

            }
        });
    }
}
