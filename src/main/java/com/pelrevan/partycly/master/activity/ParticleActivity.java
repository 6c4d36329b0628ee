/*
 * Shows particle categories as tabs in a FragmentParticle. onCreate reads the "category" extra,
 * shows a loader and starts an AsyncTask that POSTs to AndroidPlugin.ParticleApi. On a response,
 * onPostExecute replaces the particle category and particle tables with the JSON contents and
 * calls setTabs. setTabs reads the tables back, adds one page per category that has particles,
 * selects the page whose name matches the extra, and hides the loader. A network or parse failure
 * hides the loader and shows an error toast instead.
 */
package com.pelrevan.partycly.master.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.pelrevan.partycly.master.AndroidPlugin;
import com.pelrevan.partycly.master.Fragment.FragmentParticle;
import com.pelrevan.partycly.master.R;
import com.pelrevan.partycly.master.other.AdmobLoadAds;
import com.pelrevan.partycly.master.other.DatabaseManager;
import com.sdsmdg.tastytoast.TastyToast;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParticleActivity extends AppCompatActivity {
    String category;
    public ImageView back, background;
    public FragmentParticle fragmentParticle;
    DatabaseManager manager;
    int position = 0, tab_pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_particle);
        // The fragment must be declared in activity_particle, because setTabs uses it without a
        // null check.
        fragmentParticle = (FragmentParticle) getSupportFragmentManager().findFragmentById(R.id.fragmentParticle);
        manager = new DatabaseManager(this);
        // The starting intent must carry extras with "category". Otherwise this throws here, or
        // the equalsIgnoreCase call in setTabs throws.
        category = getIntent().getExtras().getString("category");
        Log.e("category", category);
        getIDs();
        setEvents();
        // Sets up the dialog that showloader and hideloader below rely on.
        AndroidPlugin.initializeDialog(this);
        if (AndroidPlugin.isValidContextForGlide(this)) {
            Glide.with(this).load( R.drawable.home_back_button).into(back);
            Glide.with(this).load( R.drawable.home_bg).placeholder( R.drawable.home_bg).into(background);
        }
        AdmobLoadAds.getInstance().loadRewardVideoAd(this);
        // The loader is hidden at the end of setTabs, or when the fetch or its parse fails.
        AndroidPlugin.showloader();
        // doInBackground runs off the main thread, and onPostExecute then runs on the main thread,
        // where setTabs may touch views.
        new HttpPostRequestParticle().execute(AndroidPlugin.ParticleApi);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void getIDs() {
        back = findViewById(R.id.particle_back_button);
        background = findViewById(R.id.particle_background);
    }

    private void setEvents() {

    }

    /**
     * position counts only the pages actually added, so tab_pos is a page index. Example:
     * categories A (no particles), B and C with extra "c" give B at page 0 and C at page 1, so
     * tab_pos = 1. If no name matches, tab_pos stays 0.
     */
    public void setTabs() {
        Cursor cat = manager.featchparticleCatagarytable();
        if (cat.moveToFirst()) {
            do {
                // only add a tab for categories that contain particles
                Cursor particle = manager.featchParticletable(cat.getInt(cat.getColumnIndex("category_id")));
                if (particle.moveToFirst()) {
                    if (category.equalsIgnoreCase(cat.getString(cat.getColumnIndex("category_name")))) {
                        tab_pos = position;
                    }
                    fragmentParticle.addPage(cat.getString(cat.getColumnIndex("category_name")),
                            cat.getInt(cat.getColumnIndex("category_id")),
                            cat.getString(cat.getColumnIndex("icon_url")),
                            cat.getString(cat.getColumnIndex("icon_url")));
                    position++;
                }
                particle.close();
            } while (cat.moveToNext());
        }
        if (cat != null) {
            cat.close();
        }
        // The TabLayout is linked to the ViewPager only when at least one page exists.
        if (fragmentParticle.adapter.getCount() > 0) {
            fragmentParticle.tabLayout.setupWithViewPager(fragmentParticle.viewPager);
        }
        fragmentParticle.setupTabLayout();
        // Reached only from onPostExecute, whose catch turns any exception here into an error
        // toast. With no page there is no tab to select.
        if (fragmentParticle.tabLayout.getTabAt(tab_pos) != null) {
            fragmentParticle.tabLayout.getTabAt(tab_pos).select();
        }
        AndroidPlugin.hideloader();
    }

    public class HttpPostRequestParticle extends AsyncTask<String, Void, String> {
        public static final String REQUEST_METHOD = "POST";
        /**
         * Both read and connect timeouts are 15000 ms, so a stalled server fails after 15 s at
         * each stage.
         */
        public static final int READ_TIMEOUT = 15000;
        public static final int CONNECTION_TIMEOUT = 15000;

        @Override
        protected String doInBackground(String... params) {
            String stringUrl = params[0];
            String result;
            String inputLine;
            try {
                URL myUrl = new URL(stringUrl);
                HttpURLConnection connection = (HttpURLConnection)
                        myUrl.openConnection();
                // A POST with no request body; the URL alone selects the data.
                connection.setRequestMethod(REQUEST_METHOD);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                connection.connect();
                InputStreamReader streamReader = new
                        InputStreamReader(connection.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                // readLine drops line breaks, so the body is joined into one line, which the JSON
                // parser accepts.
                while ((inputLine = reader.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                reader.close();
                streamReader.close();
                result = stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("error", e.toString());
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject obj = new JSONObject(result);

                    // Expects a top-level object holding a "data" array. Each entry needs
                    // category_id, category_name, icon_url and a particles array, and each
                    // particle needs id, theme_name, prefab_name, theme_url, thumb_url and
                    // particle_url. A missing key throws into the catch below.
                    JSONArray jsonArray = obj.getJSONArray("data");
                    // Both tables are emptied before inserting, so a JSON error partway through
                    // leaves only the rows inserted before it.
                    manager.removeparticlecatagorytable();
                    manager.removeparticletable();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject cat = jsonArray.getJSONObject(i);
                        manager.insertParticlecatagorytable(cat.getInt("category_id"),
                                cat.getString("category_name"),
                                cat.getString("icon_url"));
                        JSONArray particle_array = cat.getJSONArray("particles");
                        for (int j = 0; j < particle_array.length(); j++) {
                            JSONObject particle = particle_array.getJSONObject(j);
                            // Each particle row is stored under its parent's category_id, which
                            // featchParticletable in setTabs later queries by.
                            manager.insertparticle(particle.getInt("id"), cat.getInt("category_id"),
                                    particle.getString("theme_name"),
                                    particle.getString("prefab_name"),
                                    particle.getString("theme_url"),
                                    particle.getString("thumb_url"),
                                    particle.getString("particle_url"));
                        }
                    }
                    setTabs();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error", e.toString());
                    AndroidPlugin.hideloader();
                    TastyToast.makeText(ParticleActivity.this, "Error: " + e.getMessage(), TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
            } else {
                Log.e("error", "Error Fetching Data");
                AndroidPlugin.hideloader();
                TastyToast.makeText(ParticleActivity.this, "Error: Fetching Data", TastyToast.LENGTH_LONG, TastyToast.ERROR);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AndroidPlugin.isValidContextForGlide(getApplicationContext()))
            Glide.with(getApplicationContext()).pauseRequests();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
