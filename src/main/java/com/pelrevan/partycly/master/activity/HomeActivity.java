/*
 * Builds the theme screen from the local catalogue. setTabs walks the category table in Id order
 * and adds a FragmentCategory page to the layout's FragmentParticle for each category that has at
 * least one theme, passing its Id as cat_id. The tabs are then linked to the pager, given their
 * custom views, and the tab at AndroidPlugin.tabpos is selected. The activity also rebuilds
 * AndroidPlugin's ad loader for itself, and Back can restart MainActivity.
 */
package com.pelrevan.partycly.master.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.pelrevan.partycly.master.AndroidPlugin;
import com.pelrevan.partycly.master.Fragment.FragmentCategory;
import com.pelrevan.partycly.master.Fragment.FragmentParticle;
import com.pelrevan.partycly.master.R;
import com.pelrevan.partycly.master.other.DatabaseManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The theme screen: one tab per theme category that has themes, in the order the home screen
 * lists them, opened at AndroidPlugin.tabpos.
 */
public class HomeActivity extends AppCompatActivity {
    public FragmentParticle fragmentParticle;
    DatabaseManager manager;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particle);
        // The fragment comes from the layout by id; setTabs then uses its tab layout, pager and
        // adapter directly.
        fragmentParticle = (FragmentParticle) getSupportFragmentManager().findFragmentById(R.id.fragmentParticle);
        manager = new DatabaseManager(this);
        // Replaces AndroidPlugin's ad loader with one bound to this activity.
        AndroidPlugin.initializeadDialog(this);
        ImageView back = findViewById(R.id.particle_back_button);
        if (AndroidPlugin.isValidContextForGlide(this)) {
            Glide.with(this).load(R.drawable.home_back_button).into(back);
            Glide.with(this).load(R.drawable.home_bg).placeholder(R.drawable.home_bg)
                    .into((ImageView) findViewById(R.id.particle_background));
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTabs();
    }

    public void setTabs() {
        Cursor cat = manager.featchCatagarytable();
        while (cat.moveToNext()) {
            int id = cat.getInt(cat.getColumnIndex("Id"));
            Cursor themes = manager.featchThemetable(id);
            // A category gets a page only when featchThemetable returns at least one row; its null
            // icons leave the tab icon empty.
            if (themes.moveToFirst()) {
                fragmentParticle.addPage(new FragmentCategory(), cat.getString(cat.getColumnIndex("Cat_Name")), id, null, null);
            }
            themes.close();
        }
        cat.close();
        // Links the tabs only when pages exist; setupWithViewPager then makes one tab per page,
        // titled by getPageTitle.
        if (fragmentParticle.adapter.getCount() > 0) {
            fragmentParticle.tabLayout.setupWithViewPager(fragmentParticle.viewPager);
        }
        fragmentParticle.setupTabLayout();
        // getTabAt returns null for a position outside the tabs, for example tabpos 3 with only
        // two tabs, and then the default selection stays.
        TabLayout.Tab tab = fragmentParticle.tabLayout.getTabAt(AndroidPlugin.tabpos);
        if (tab != null) {
            tab.select();
        }
    }

    /** Reopens the home screen when it was closed to open this one. */
    @Override
    public void onBackPressed() {
        if ("yes".equals(getIntent().getStringExtra("main"))) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
