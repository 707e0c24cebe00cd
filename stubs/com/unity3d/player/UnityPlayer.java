// Stand-in for Unity's player view (the Unity engine cannot be had here): what the plugin sends to
// Unity's scripts is logged under the tag "Unity" so that a run can read it.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String TAG = "Unity";

    public UnityPlayer(Context context) {
        super(context);
    }

    public void quit() {
        removeAllViews();
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + ": " + message);
    }
}
