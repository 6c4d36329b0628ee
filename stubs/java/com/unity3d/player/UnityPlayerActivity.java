// Stand-in for the Unity engine's launcher activity (not served): as the game does, it becomes
// UnityPlayer.currentActivity and opens the app's home screen over itself.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelrevan.partycly.master.activity.MainActivity;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        // No UnityPlayer view is created here, so no game scene ever runs.
        startActivity(new Intent(this, MainActivity.class));
    }
}
