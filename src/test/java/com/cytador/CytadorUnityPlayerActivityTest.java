/*
 * Launches CytadorUnityPlayerActivity under Robolectric as Android would and checks what it passes
 * to push handling, to link handling and to Unity. Launch links and notification extras are read
 * back through static getters on the activity. Permission results are seen as entries logged under
 * UnityPlayer.TAG. The push icon is checked by running the customizer stored in
 * LeanplumPushService.
 */
package com.cytador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.cytador.permissions.Util;
import com.google.firebase.messaging.MessageForwardingService;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumPushNotificationCustomizer;
import com.leanplum.LeanplumPushService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Robolectric starts the manifest's application; the launcher activity is started as Android
 * starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CytadorUnityPlayerActivityTest {
    private static final String LINK = "cytador://open?level=3";

    /**
     * setClass points each intent at the activity, and setup drives it through creation to resume,
     * so callers only supply the action, data or flags.
     */
    private static ActivityController<CytadorUnityPlayerActivity> launch(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), CytadorUnityPlayerActivity.class);
        return Robolectric.buildActivity(CytadorUnityPlayerActivity.class, intent).setup();
    }

    /**
     * Keeps only the message text of each entry logged under UnityPlayer.TAG; the permission test
     * treats these entries as the messages sent to Unity.
     */
    private static List<String> unityMessages() {
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void appStartEnablesLeanplumAndSetsTheSmallIcon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CytadorUnityPlayerApplication);
        CytadorUnityPlayerActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        assertSame(activity, LeanplumActivityHelper.getCurrentActivity());

        // customizer is a private static field, so it is read by reflection with a null receiver.
        // Running it on a fresh builder with an empty Bundle shows which small icon it sets
        // without needing a real push.
        Field field = LeanplumPushService.class.getDeclaredField("customizer");
        field.setAccessible(true);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "push");
        ((LeanplumPushNotificationCustomizer) field.get(null)).customize(builder, new Bundle());
        Notification notification = builder.build();
        assertEquals(com.cytador.unityplugin.R.drawable.ic_icon_notif, notification.getSmallIcon().getResId());
    }

    @Test
    public void launchLinkIsReportedOnceAndNotFromHistory() {
        ActivityController<CytadorUnityPlayerActivity> controller = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        assertEquals(LINK, CytadorUnityPlayerActivity.GetLaunchUrl());
        // After a pause and resume the launch URL reads null, so it is handed out only once; a
        // launch flagged as coming from history never reports it.
        controller.pause().resume();
        assertNull(CytadorUnityPlayerActivity.GetLaunchUrl());

        Intent fromHistory = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        fromHistory.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        launch(fromHistory);
        assertNull(CytadorUnityPlayerActivity.GetLaunchUrl());
    }

    @Test
    public void notificationTapForwardsItsExtras() throws Exception {
        ActivityController<CytadorUnityPlayerActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        Intent tap = new Intent().putExtra("campaign", "winter").putExtra("count", 2);
        // newIntent acts as the notification tap. The extras come back as a JSON object and are
        // also sent, unchanged, in a RECEIVE intent to MessageForwardingService.
        controller.newIntent(tap);

        JSONObject data = new JSONObject(CytadorUnityPlayerActivity.GetLastNotificationData());
        assertEquals("winter", data.getString("campaign"));
        assertEquals(2, data.getInt("count"));
        Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("winter", forwarded.getStringExtra("campaign"));

        // An intent with no extras resets the stored data to an empty string instead of keeping
        // the previous data.
        controller.newIntent(new Intent());
        assertEquals("", CytadorUnityPlayerActivity.GetLastNotificationData());
    }

    @Test
    public void permissionResultsReachUnityOnlyForTheAppsRequestAndANamedObject() throws Exception {
        CytadorUnityPlayerActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        String[] permissions = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};

        // Neither of the next two calls may send anything: one has an empty game object name with
        // the app's request code, the other has a name but a different code.
        Util.permissionsGameObjectName = "";
        activity.onRequestPermissionsResult(Util.APPLICATION_PERMISSION_REQUEST_CODE, permissions, results);
        Util.permissionsGameObjectName = "Permissions";
        activity.onRequestPermissionsResult(Util.APPLICATION_PERMISSION_REQUEST_CODE + 1, permissions, results);
        assertTrue(unityMessages().isEmpty());

        activity.onRequestPermissionsResult(Util.APPLICATION_PERMISSION_REQUEST_CODE, permissions, results);
        // The message is the object name, a dot, the method name, a colon and a JSON array. The
        // array pairs each permission with the name of its result constant, in request order.
        assertEquals(List.of("Permissions.OnRequestPermissionsResult: "
                + "[{\"permission\":\"android.permission.CAMERA\",\"status\":\"PERMISSION_GRANTED\"},"
                + "{\"permission\":\"android.permission.RECORD_AUDIO\",\"status\":\"PERMISSION_DENIED\"}]"), unityMessages());
    }
}
