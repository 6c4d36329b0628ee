/*
 * A dialog showing a particle's name and thumbnail, with two buttons. One button hands the
 * context, cast to Activity, to AdmobLoadAds.showRewardVideoAd and dismisses the dialog when its
 * callback runs; the other button just dismisses it. Callers learn whether the reward was granted
 * through AdmobLoadAds.reward, not from this dialog.
 */
package com.pelrevan.partycly.master.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrevan.partycly.master.AndroidPlugin;
import com.pelrevan.partycly.master.R;
import com.pelrevan.partycly.master.other.AdmobLoadAds;

/**
 * Offers to unlock a particle by watching a rewarded video. It closes when the video closes, with
 * AdmobLoadAds.reward set to 2 if the reward was granted, or at once from its close button.
 */
public class DialogWatchVideo extends Dialog {

    public DialogWatchVideo(final Context context, String name, String thumbUrl) {
        super(context);
        setContentView(R.layout.dialog_watch_video);
        ((TextView) findViewById(R.id.watch_name)).setText(name);
        // Skips the thumbnail when the context is a destroyed or finishing activity.
        if (AndroidPlugin.isValidContextForGlide(context)) {
            Glide.with(context).load(thumbUrl).into((ImageView) findViewById(R.id.watch_image));
        }
        findViewById(R.id.watch_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs an Activity context; when no video is loaded the callback runs at
                // once, so the dialog closes without a reward.
                AdmobLoadAds.getInstance().showRewardVideoAd((Activity) context, new AdmobLoadAds.MyCallback() {
                    @Override
                    public void callbackCall() {
                        dismiss();
                    }
                });
            }
        });
        findViewById(R.id.watch_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
