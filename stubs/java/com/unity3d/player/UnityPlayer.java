// Stand-in for the Unity engine's player (not served): the host sets currentActivity, and
// UnitySendMessage logs, under the tag "Unity", the message that the engine would hand to a GameObject.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
