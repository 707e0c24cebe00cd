/*
 * A Unity player activity that records deep-link URLs and notification extras into static strings,
 * which game code reads through GetLaunchUrl and GetLastNotificationData. onCreate and onResume
 * take the intent's data URI unless the activity was opened from recents. onNewIntent turns the
 * new intent's extras into a JSON string and forwards the intent to the Firebase
 * MessageForwardingService. Permission results are relayed to a named Unity object as a JSON
 * array.
 */
package com.cytador;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.cytador.permissions.Util;
import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Set;

public class CytadorUnityPlayerActivity extends UnityPlayerActivity {
    public static final String TAG = "com.cytador.activity";
    /**
     * Static, so the values outlive the activity instance and the static getters can return them
     * without holding a reference.
     */
    static String loadDataString = "";
    static String notificationData = "";

    public CytadorUnityPlayerActivity() {
        super();
    }

    public static String GetLaunchUrl() {
        return loadDataString;
    }
    public static String GetLastNotificationData() {
        return notificationData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate:");
        // Quits and clears any existing player before super.onCreate runs.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }
        Intent activityIntent = getIntent();
        int flag = activityIntent.getFlags();
        // Relaunches from recents replay the old intent, so their data is ignored; a null data
        // string leaves the previous URL unchanged.
        if((flag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)
        {
            String e_url = activityIntent.getDataString();
            Log.d(TAG, "onCreate url:" + e_url);
            if(e_url!=null){
                loadDataString = e_url;
            }
        }
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent still returns the previous intent here because setIntent runs at the end; the
        // new intent's data is read later in onResume.
        Intent activityIntent = getIntent();
        int flag = activityIntent.getFlags();
        // Cleared first, so a new intent without extras leaves no stale notification data behind.
        notificationData = "";
        if((flag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)
        {
            String e_url = activityIntent.getDataString();
            Log.d(TAG, "onNewIntent url:" + e_url);
            if(e_url!=null){
                loadDataString = e_url;
            }
        }
        Log.d(TAG, "onNewIntent:");

        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            JSONObject json = new JSONObject();
            while (it.hasNext()) {
                String key = it.next();
                try {
                    // JSONObject.wrap exists only from API 19; on older devices every key is
                    // skipped and notificationData becomes "{}".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        json.put(key, JSONObject.wrap(bundle.get(key)));
                    }
                } catch (JSONException e) {
                }
            }
            Log.d(TAG, "onNewIntent json:" + json.toString());
            notificationData = json.toString();

            // The forwarded intent uses the messaging receive action and copies the new intent's
            // extras and data.
            Intent newIntent = new Intent(this, MessageForwardingService.class);
            newIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
            newIntent.putExtras(intent);
            newIntent.setData(intent.getData());

            // start the service
            MessageForwardingService.enqueueWork(this, newIntent);
        }

        super.onNewIntent(intent);
        // Storing the new intent means later getIntent calls, including the one in onResume, see
        // its data.
        setIntent(intent);
    }
    @Override
    public void onResume() {
        Intent activityIntent = getIntent();
        // As in onCreate, an intent relaunched from recents carries old data and is not a link.
        String e_url = (activityIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0
                ? activityIntent.getDataString() : null;
        Log.d(TAG, "onResume url:" + e_url);
        // Set unconditionally, so a resume with no link, or one from recents, sets the launch URL
        // to null.
        loadDataString = e_url;
        super.onResume();
        if(e_url!=null) {
            // Clearing the data once a link has been read stops the same URL from being reported
            // again on the next resume.
            getIntent().setData(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the plugin's own request code is handled. Results pair up by index, for example
        // [{"permission":"android.permission.CAMERA","status":"PERMISSION_GRANTED"}].
        if (requestCode == Util.APPLICATION_PERMISSION_REQUEST_CODE){
            JSONArray responseArray = new JSONArray();

            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                JSONObject responseObject = new JSONObject();

                try {
                    responseObject.put("permission", permission);
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        responseObject.put("status", "PERMISSION_GRANTED");
                    } else {
                        responseObject.put("status", "PERMISSION_DENIED");
                    }

                    responseArray.put(responseObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The array is sent only when a target object name has been set; with an empty name
            // the result is dropped.
            if (!Util.permissionsGameObjectName.isEmpty()){
            UnityPlayer.UnitySendMessage(Util.permissionsGameObjectName,
                    "OnRequestPermissionsResult", responseArray.toString());
            }
        }
    }
}
