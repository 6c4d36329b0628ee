/*
 * Runs the home screen. On creation it starts the ad SDKs (only while AdmobLoadAds.ads is false),
 * loads the artwork with Glide, and sizes four tiles into a 2x2 grid from the screen width. It
 * then fills a three-row, sideways-scrolling category list from the database. The magic and
 * creation tiles wait for an interstitial callback before opening HomeActivity or CreationActivity
 * and finishing this screen, and share and rate send Play Store intents. A category tap stores its
 * index in AndroidPlugin.tabpos before opening HomeActivity, and leaving the app takes two back
 * presses.
 */
package com.pelrevan.partycly.master.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.pelrevan.partycly.master.AndroidPlugin;
import com.pelrevan.partycly.master.R;
import com.pelrevan.partycly.master.other.AdmobLoadAds;
import com.pelrevan.partycly.master.other.DatabaseManager;
import com.sdsmdg.tastytoast.TastyToast;
import com.unity3d.player.UnityPlayer;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    Context context;
    /**
     * doubleBackToExitPressedOnce stays true for 2000 ms after a first back press; while check is
     * false, onBackPressed takes the double-press path.
     */
    boolean doubleBackToExitPressedOnce = false, check = false;
    DatabaseManager manager;
    ImageView mainbackground, main_magic, main_creation, main_share, main_rate;
    RecyclerView recyclerView;
    catadapter catadapter;
    RelativeLayout button_rl, magic_rl, creation_rl, share_rl, rate_rl;
    /**
     * titles and ids are parallel lists, so index i in each refers to the same category; setTabs
     * fills both, and titles.size() is the adapter's item count.
     */
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<Integer> ids = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes every view this activity inflates through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Must run after setContentView, because findViewById finds nothing before the layout is set.
     */
    public void binding() {
        mainbackground = findViewById(R.id.main_background);
        main_magic = findViewById(R.id.main_magic);
        main_creation = findViewById(R.id.main_creation);
        main_share = findViewById(R.id.main_share);
        main_rate = findViewById(R.id.main_rate);
        recyclerView = findViewById(R.id.main_cat_recycle);
        button_rl = findViewById(R.id.button_rl);
        magic_rl = findViewById(R.id.main_magic_rl);
        creation_rl = findViewById(R.id.main_creation_rl);
        share_rl = findViewById(R.id.main_share_rl);
        rate_rl = findViewById(R.id.main_rate_rl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (!AdmobLoadAds.ads) {
            // The SDK start, both banner set-ups and both interstitial preloads are all skipped
            // when AdmobLoadAds.ads is true.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Log.e("status", initializationStatus.toString());
                }
            });
            AdmobLoadAds.getInstance().initbanner(this);
            AdmobLoadAds.getInstance().initfbbanner(this);
            AdmobLoadAds.getInstance().loadintertialads(this);
            AdmobLoadAds.getInstance().loadfbintertialads(this);
        }
        // The adapter and click listeners below use this field, so it must be set before they run.
        context = MainActivity.this;
        binding();
        AndroidPlugin.getParticles();
        manager = new DatabaseManager(context);
        // Sets up the dialog that showadloader and hideadloader in the tile listeners rely on.
        AndroidPlugin.initializeadDialog(MainActivity.this);
        // When the context is not valid for Glide, no images load and the ImageViews keep their
        // layout defaults.
        if (AndroidPlugin.isValidContextForGlide(this)) {
            Glide.with(context).load(R.drawable.main_bg).placeholder(R.drawable.main_bg).into(mainbackground);
            Glide.with(context).load(R.drawable.main_magic_icon).into(main_magic);
            Glide.with(context).load(R.drawable.main_creation_icon).into(main_creation);
            Glide.with(context).load(R.drawable.main_share_icon).into(main_share);
            Glide.with(context).load(R.drawable.main_rate_icon).into(main_rate);

        }
        LinearLayout adll = findViewById(R.id.main_adll);
        AdmobLoadAds.getInstance().loadBanner(MainActivity.this, adll);

        // four square buttons in a 2x2 grid, each half the usable screen width
        int w = AndroidPlugin.getscreenwidth(context) - AndroidPlugin.getpixelint(context, 20);
        // Example: if the screen is 1080 px wide and getpixelint returns 60, then w = 1020 and
        // each tile is 510 px square.
        int size = w / 2;

        // The rate tile anchors the grid at bottom-right. Share sits left of it, magic above
        // share, and creation right of magic and above rate, so the other rules depend on the ids
        // set here.
        RelativeLayout.LayoutParams rateParams = new RelativeLayout.LayoutParams(size, size);
        rateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rate_rl.setLayoutParams(rateParams);


        RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(size, size);
        shareParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        shareParams.addRule(RelativeLayout.LEFT_OF, R.id.main_rate_rl);
        share_rl.setLayoutParams(shareParams);
        // Share and creation get mirrored raw-pixel padding on their outer sides; magic and rate
        // keep whatever padding the layout gives them.
        share_rl.setPadding(50, 50, 0, 50);

        RelativeLayout.LayoutParams magicParams = new RelativeLayout.LayoutParams(size, size);
        magicParams.addRule(RelativeLayout.ABOVE, R.id.main_share_rl);
        magic_rl.setLayoutParams(magicParams);

        RelativeLayout.LayoutParams creationParams = new RelativeLayout.LayoutParams(size, size);
        creationParams.addRule(RelativeLayout.RIGHT_OF, R.id.main_magic_rl);
        creationParams.addRule(RelativeLayout.ABOVE, R.id.main_rate_rl);
        creation_rl.setLayoutParams(creationParams);
        creation_rl.setPadding(0, 50, 50, 50);

        // The container is exactly two tile rows tall (size*2), full width minus a 10-unit margin
        // on each side, and pinned to the bottom.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,size*2);
        buttonParams.setMargins(AndroidPlugin.getpixelint(context,10),0,AndroidPlugin.getpixelint(context,10),0);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        button_rl.setLayoutParams(buttonParams);

        catadapter = new catadapter();
        // With HORIZONTAL orientation the span count of 3 means three rows that scroll sideways.
        GridLayoutManager gmanager = new GridLayoutManager(context,3);
        gmanager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(gmanager);
        recyclerView.setAdapter(catadapter);
        main_magic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidPlugin.showadloader();
                // Navigation happens only inside the callback, so if displayfbInterstitial never
                // calls it, the loader stays up and the screen stays open.
                AdmobLoadAds.getInstance().displayfbInterstitial(context, new AdmobLoadAds.MyCallback() {
                    @Override
                    public void callbackCall() {
                        AndroidPlugin.hideadloader();
                        // Resets the shared tab index to the first tab before opening
                        // HomeActivity.
                        AndroidPlugin.tabpos = 0;
                        startActivity(new Intent(MainActivity.this, HomeActivity.class).putExtra("main", "yes"));
                        // Finishing removes this screen from the back stack, so back from the next
                        // screen does not return here.
                        finish();
                    }
                });
            }
        });
        main_creation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidPlugin.showadloader();
                AdmobLoadAds.getInstance().displayfbInterstitial(context, new AdmobLoadAds.MyCallback() {
                    @Override
                    public void callbackCall() {
                        AndroidPlugin.hideadloader();
                        startActivity(new Intent(MainActivity.this, CreationActivity.class).putExtra("main", "yes"));
                        finish();
                    }
                });
            }
        });
        // Each tile plays the pop-in once per onCreate, and setDuration forces 1000 ms whatever
        // the animation resource says.
        setPopinAnimation(main_magic);
        setPopinAnimation(main_creation);
        setPopinAnimation(main_share);
        setPopinAnimation(main_rate);
        main_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareapp();
            }
        });
        main_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateus();
            }
        });
        setTabs();
    }

    /**
     * Builds a plain-text share from a fixed tag line plus a Play Store link made from this app's
     * package name, and lets the user pick the target app.
     */
    public void shareapp() {
        String shareSub = getResources().getString(R.string.app_name);
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
        String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
        String sharecontent = "#Sparkle Forge " + "\n\n" + "Install Now : " + shareBody;
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharecontent);
        startActivity(Intent.createChooser(sharingIntent, "choose one"));
    }

    /**
     * Opens the store page for this package through any app that handles ACTION_VIEW for that URL.
     */
    public void rateus() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
    }

    /**
     * Appends without clearing the lists, and onCreate calls it once. For each category row it
     * queries that category's themes. Example: categories 1, 2 and 3 where only 1 and 3 have
     * themes give two titles and ids [1, 3].
     */
    public void setTabs() {
        Cursor cat = manager.featchCatagarytable();
        if (cat.moveToFirst()) {
            do {
                // only list categories that have at least one theme
                Cursor themes = manager.featchThemetable(cat.getInt(cat.getColumnIndex("Id")));
                if (themes.moveToFirst()) {
                    titles.add(cat.getString(cat.getColumnIndex("Cat_Name")));
                    ids.add(cat.getInt(cat.getColumnIndex("Id")));
                }
                // Each theme cursor is closed on every loop pass, whether or not it had rows.
                themes.close();
            } while (cat.moveToNext());
        }
        if (cat != null) {
            cat.close();
        }
    }

    private void setPopinAnimation(View view) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.pop_in);
        anim.setDuration(1000);
        view.startAnimation(anim);
    }

    private void setslideleftAnimation(View view) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in_left);
        anim.setDuration(1000);
        view.startAnimation(anim);
    }

    private void setsliderightAnimation(View view) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in_right);
        anim.setDuration(1000);
        view.startAnimation(anim);
    }

    @Override
    public void onBackPressed() {
        // While check is false, the first press arms the flag and shows a toast. A second press
        // within 2000 ms tells the Unity object "Category" to run CloseGame, then finishAffinity
        // closes every activity in the task.
        if (!check) {
            if (doubleBackToExitPressedOnce) {
                UnityPlayer.UnitySendMessage("Category", "CloseGame", "Good Morning");
                finishAffinity();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            TastyToast.makeText(context, "Please click BACK again to exit", TastyToast.LENGTH_LONG, TastyToast.WARNING);
            // onBackPressed runs on the main thread, so this Handler posts the reset back to the
            // main looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pauses requests on the application-context Glide manager, which is not tied to this
        // activity's lifecycle.
        super.onDestroy();
        if (AndroidPlugin.isValidContextForGlide(getApplicationContext()))
            Glide.with(getApplicationContext()).pauseRequests();
    }

    /**
     * Reads titles from the enclosing activity, so its item count follows titles.size().
     */
    public class catadapter extends RecyclerView.Adapter<catadapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(context).inflate(R.layout.item_main_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder, final int position) {
            holder.textView.setText("#"+titles.get(position));
            // The card background cycles through five drawables by position % 5. Example: position
            // 7 gives case 2, which is main_cat_3.
            switch (position%5){
                case 0:{
                    Glide.with(context).load(R.drawable.main_cat_1).into(holder.cardback);
                }
                break;
                case 1:{
                    Glide.with(context).load(R.drawable.main_cat_2).into(holder.cardback);
                }
                break;
                case 2:{
                    Glide.with(context).load(R.drawable.main_cat_3).into(holder.cardback);
                }
                break;
                case 3:{
                    Glide.with(context).load(R.drawable.main_cat_4).into(holder.cardback);
                }
                break;
                case 4:{
                    Glide.with(context).load(R.drawable.main_cat_5).into(holder.cardback);
                }
                break;
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is an index into the filtered titles list, not a database Id, and
                    // HomeActivity reads it through AndroidPlugin.tabpos.
                    AndroidPlugin.tabpos = position;
                    // an interstitial is shown on every third category tap
                    if (AndroidPlugin.catclickcount == 2) {
                        // catclickcount is static on AndroidPlugin, so it carries across visits.
                        // Taps one and two raise it to 1 and 2, and tap three sees 2, resets it to
                        // 0 and shows the interstitial.
                        AndroidPlugin.catclickcount = 0;
                        AndroidPlugin.showadloader();
                        AdmobLoadAds.getInstance().displayInterstitial(MainActivity.this, new AdmobLoadAds.MyCallback() {
                            @Override
                            public void callbackCall() {
                                AndroidPlugin.hideadloader();
                                startActivity(new Intent(MainActivity.this, HomeActivity.class).putExtra("main", "yes"));
                                finish();
                            }
                        });
                    } else {
                        // The taps that show no ad open HomeActivity at once, without the loader.
                        AndroidPlugin.catclickcount++;
                        startActivity(new Intent(MainActivity.this, HomeActivity.class).putExtra("main", "yes"));
                        finish();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            /**
             * Holder looks up its three views once per inflation, so onBindViewHolder does no view
             * lookups.
             */
            CardView cardView;
            TextView textView;
            ImageView cardback;

            public Holder(@NonNull View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.item_main_cat_card);
                textView = itemView.findViewById(R.id.item_main_cat_name);
                cardback=itemView.findViewById(R.id.card_back);
            }
        }
    }
}
