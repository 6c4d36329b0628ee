/*
 * Shows the particles of one category as a two-column grid of square thumbnails and lets the user
 * open a downloaded particle or unlock and download a missing one. onCreateView reads the category
 * id and starts AsynkSetRecycler, which fills the shared particles list from DatabaseManager in
 * the background and then attaches a layout manager and a ThemeThumbnailAdapter. The adapter binds
 * rows from that same list and sizes cells from the width worked out by the task. A tap on an item
 * that is not fully downloaded goes through a watch-video dialog, then a download dialog, and then
 * a JSON description of the particle is sent to Unity.
 */
package com.pelrevan.partycly.master.Fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.pelrevan.partycly.master.AndroidPlugin;
import com.pelrevan.partycly.master.R;
import com.pelrevan.partycly.master.activity.ParticleActivity;
import com.pelrevan.partycly.master.dialog.DialogDownloadParticle;
import com.pelrevan.partycly.master.dialog.DialogWatchVideo;
import com.pelrevan.partycly.master.other.AdmobLoadAds;
import com.pelrevan.partycly.master.other.DatabaseManager;
import com.pelrevan.partycly.master.other.Particle;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCategoryParticle extends Fragment {

    /**
     * Read from the fragment arguments in onCreateView and used by the background query to choose
     * which category's rows are loaded.
     */
    public int cat_id;
    DatabaseManager manager;
    public RecyclerView recyclerView;
    public Context context;
    /**
     * Shared by the loading task, which clears and fills it, and the adapter, which reads it by
     * position.
     */
    ArrayList<Particle> particles =new ArrayList<>();
    public ThemeThumbnailAdapter adapter;
    /**
     * One density-independent pixel converted to pixels; set by the task constructor.
     */
    public int margin;
    /**
     * Usable grid width in pixels, set by the task constructor and halved by the adapter for each
     * square cell.
     */
    public int width;
    public boolean end =false;
    public FragmentCategoryParticle() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_category_particle, container, false);
        Bundle b = this.getArguments();
        context= getActivity();
        // The fragment must be created with an arguments Bundle; a missing "cat_id" key gives 0
        // under Bundle.getInt.
        cat_id = b.getInt("cat_id");

        getIDs(view);
        manager = new DatabaseManager(context);
         // The task constructor runs here on the main thread, so particles is cleared and the sizes
         // are set before any background work starts.
         new AsynkSetRecycler().execute();
        return view;
    }

    private void getIDs(View view) {
        recyclerView = view.findViewById(R.id.category_recycler_particle);
    }
    /**
     * Loads the category's rows off the main thread, then wires the RecyclerView in onPostExecute
     * on the main thread.
     */
    public class AsynkSetRecycler extends AsyncTask<String,Void,String> {
        DisplayMetrics dm;
        Cursor cursor;
        StaggeredGridLayoutManager staggeredGridLayoutManager;
        public AsynkSetRecycler() {
            particles.clear();
            dm = context.getResources().getDisplayMetrics();
            // On a screen with density 3, margin is 3 px, and for 1080 px wide the width is 1080 -
            // 3 * 30 = 990 px.
            margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1, dm);
            width = dm.widthPixels - margin * 30;
        }
        @Override
        protected String doInBackground(String... strings) {
            // Held in a field so onPostExecute can close it after the loop has read every row.
            cursor = manager.featchParticletable(cat_id);
            if (cursor.moveToFirst()) {
                // Starting the counter at 2 makes the first row take the branch that passes 1 as
                // the last constructor argument.
                int i= 2;
                do {
                   // The counter cycles 2, 0, 1, 2, so the last argument runs 1, 0, 0, 1, 0, 0 and
                   // rows 0, 3, 6 and so on get 1.
                   if (i ==2){
                       i=0;
                       Particle particle = new Particle(cursor.getInt(cursor.getColumnIndex("id")),cursor.getInt(cursor.getColumnIndex("category_id")), cursor.getString(cursor.getColumnIndex("theme_name")),cursor.getString(cursor.getColumnIndex("prefab_name")), cursor.getString(cursor.getColumnIndex("thumb_url")),cursor.getString(cursor.getColumnIndex("particle_url")),cursor.getString(cursor.getColumnIndex("theme_url")), 1);
                       particles.add(particle);
                   }else {
                       i++;
                       Particle particle = new Particle(cursor.getInt(cursor.getColumnIndex("id")),cursor.getInt(cursor.getColumnIndex("category_id")), cursor.getString(cursor.getColumnIndex("theme_name")),cursor.getString(cursor.getColumnIndex("prefab_name")), cursor.getString(cursor.getColumnIndex("thumb_url")),cursor.getString(cursor.getColumnIndex("particle_url")),cursor.getString(cursor.getColumnIndex("theme_url")), 0);
                       particles.add(particle);
                   }

                } while (cursor.moveToNext());
            }
            // Two vertical columns, which matches the width / 2 cell size chosen in
            // onBindViewHolder.
            staggeredGridLayoutManager= new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            adapter = new ThemeThumbnailAdapter(context);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Closed here rather than in doInBackground; on an empty result the cursor is still
            // open and is closed here too.
            cursor.close();
            Log.e("count",particles.size()+" ");
            // The layout manager and adapter are set only now, so the list is complete before the
            // RecyclerView asks for items.
            recyclerView.setLayoutManager(staggeredGridLayoutManager);
            recyclerView.setAdapter(adapter);

        }
    }
    /**
     * Reads the outer particles list, so getItemCount and the bound rows follow whatever the task
     * last loaded.
     */
    public class ThemeThumbnailAdapter extends RecyclerView.Adapter<ThemeThumbnailAdapter.ViewHolder> {
        public Context context;
        public boolean on_attach =true;
        public ThemeThumbnailAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public ThemeThumbnailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_particle, viewGroup, false);

            return new ThemeThumbnailAdapter.ViewHolder(view);
        }
        /**
         * Stores the position through insertanims so that the checkanims test in onBindViewHolder
         * skips it next time and each position fades in only once.
         */
        private void setAnimation(View viewToAnimate, int i) {
            manager.insertanims(i);
            if(!on_attach){
            }
            viewToAnimate.setAlpha(0.0f);
            AnimatorSet iconAnimator = new AnimatorSet();
            // Fades the view from transparent through half to fully opaque over the 500 ms set
            // below.
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(viewToAnimate, "alpha", 0.0f, 0.5f, 1.0f);

            ObjectAnimator.ofFloat(viewToAnimate, "alpha", 0.0f).start();

            alphaAnim.setDuration(500);
            iconAnimator.play(alphaAnim);
            alphaAnim.start();
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // Any change of scroll state, including the first one, sets on_attach to false for the
            // rest of the adapter's life.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    Log.d("tag", "onScrollStateChanged: Called " + newState);
                    on_attach=false;
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onBindViewHolder(@NonNull ThemeThumbnailAdapter.ViewHolder viewHolder, final int i) {
                final Particle particle = particles.get(i);
                // Square cells of width / 2; with width 990 each card is 495 by 495 pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width/2,width/2);
                viewHolder.CardMain.setLayoutParams(params);

            if (AndroidPlugin.isValidContextForGlide(context)) {
                Glide.with(context).load(particle.theme_url).into(viewHolder.ivthumb);
                Glide.with(context).load(R.drawable.downloadd).placeholder(R.drawable.downloadd).into(viewHolder.ivdownload);
            }
            // Reset to visible on every bind because a recycled holder may still have the icon
            // hidden from an earlier row.
            viewHolder.ivdownload.setVisibility(View.VISIBLE);
            // The icon is hidden only when the particle has a download record and both its stored
            // thumb URL and particle URL match the current ones; any other case shows the download
            // icon.
            if (manager.checkparticle(particle.id)) {
                Cursor cursor = manager.getparticledownloads(particle.id);
                if (cursor.moveToFirst()) {
                    // The first column of the downloads row is used as the key for both URL
                    // checks.
                    if (manager.checktparticlethumburl(cursor.getInt(0),particle.thumb_url) && manager.checkparticleurl(cursor.getInt(0),particle.particle_url)) {
                        viewHolder.ivdownload.setVisibility(View.GONE);
                    } else {
                        Glide.with(context).load(R.drawable.downloadd).placeholder(R.drawable.downloadd).into(viewHolder.ivdownload);
                    }
                }else {
                    Glide.with(context).load(R.drawable.downloadd).placeholder(R.drawable.downloadd).into(viewHolder.ivdownload);
                }
                cursor.close();
            } else {
                Glide.with(context).load(R.drawable.downloadd).placeholder(R.drawable.downloadd).into(viewHolder.ivdownload);
            }
            // Repeats the same three-step download test as the binding so the tap action follows
            // the current database state, not what was true at bind time.
            viewHolder.CardMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (manager.checkparticle(particle.id)) {
                        Cursor cursor = manager.getparticledownloads(particle.id);
                        if (cursor.moveToFirst()) {
                            if (manager.checktparticlethumburl(cursor.getInt(0),particle.thumb_url) && manager.checkparticleurl(cursor.getInt(0),particle.particle_url)) {
                                ((ParticleActivity)context).finish();
                            } else {
                                DownloadParticle(particle, viewHolder);
                            }
                        } else {
                            DownloadParticle(particle, viewHolder);
                        }
                        cursor.close();
                    } else {
                        DownloadParticle(particle, viewHolder);
                    }

                }
            });

           // Positions are tracked by index, so after the data changes a new row at an
           // already-animated index will not fade in.
           if (!manager.checkanims(i)){
                this.setAnimation(viewHolder.itemView, i);
           }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            CardView CardText;
            ImageView ivdownload, ivthumb;
            TextView themename;
            CardView CardMiddle, CardMain;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                CardText = itemView.findViewById(R.id.theme_name_relative);
                ivdownload = itemView.findViewById(R.id.theme_download_image);
                ivthumb = itemView.findViewById(R.id.theme_thumb_image);
                themename = itemView.findViewById(R.id.theme_video_name);
                CardMain = itemView.findViewById(R.id.theme_root_card);
                CardMiddle = itemView.findViewById(R.id.theme_middle_card);

            }
        }

        @Override
        public int getItemCount() {
            return particles.size();
        }

        /**
         * Chains two dialogs: the download dialog opens only when the watch-video dialog is
         * dismissed with AdmobLoadAds.reward equal to 2.
         */
        public void DownloadParticle(final Particle particle, final ViewHolder viewHolder) {
            DialogWatchVideo dialogWatchVideo = new DialogWatchVideo(context, particle.theme_name, particle.thumb_url);
            dialogWatchVideo.setCancelable(false);
            dialogWatchVideo.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                    if (AdmobLoadAds.reward == 2) {
                        // Reset before the download so the next dismissal needs a fresh reward of
                        // 2 to unlock another download.
                        AdmobLoadAds.reward = 0;
                        final DialogDownloadParticle dialog = new DialogDownloadParticle(context, particle.id, particle.category_id,particle.theme_name,particle.prefab_name, particle.thumb_url, particle.particle_url);
                        dialog.setCancelable(false);
                        dialog.show();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Rechecks the database after the download dialog closes; a record
                                // means the download is done, so the icon is hidden and Unity is
                                // sent the new particle.
                                if (manager.checkparticle(particle.id)) {
                                    viewHolder.ivdownload.setVisibility(View.GONE);
                                    getParticles(particle);
                                } else {
                                    Glide.with(context).load(R.drawable.downloadd).placeholder(R.drawable.downloadd).into(viewHolder.ivdownload);
                                }
                            }
                        });
                    }
                }
            });
            dialogWatchVideo.show();
        }
        /**
         * Builds {"name", "ParticalDetails": [category]} where the category holds its name, icon
         * URL and a "ParticalInfo" array with one object per row of the particle cursor.
         */
        public void getParticles(Particle particle) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name","Magically");
                JSONArray details = new JSONArray();
                Cursor particleCursor=manager.getparticlebyid(particle.id);
                // When the particle cursor is empty, "ParticalDetails" stays an empty array but
                // the message is still sent.
                if (particleCursor.moveToFirst()) {
                    Cursor categoryCursor = manager.getparticleCategorybyid(particle.category_id);
                    categoryCursor.moveToFirst();
                    JSONObject category = new JSONObject();
                    category.put("ParticleCatName", categoryCursor.getString(categoryCursor.getColumnIndex("category_name")));
                    category.put("ParticalCatImg", categoryCursor.getString(categoryCursor.getColumnIndex("icon_url")));
                    categoryCursor.close();
                    JSONArray info=new JSONArray();

                    do {
                         JSONObject row = new JSONObject();
                          row.put("UniqueIDNo", particleCursor.getInt(particleCursor.getColumnIndex("id")));
                          row.put("BundlePath", particleCursor.getString(particleCursor.getColumnIndex("particle")));
                          // BundlePath and DecryptedBundlePath both take the value of the stored
                          // "particle" column.
                          row.put("DecryptedBundlePath",  particleCursor.getString(particleCursor.getColumnIndex("particle")));
                          row.put("ImgPath", particleCursor.getString(particleCursor.getColumnIndex("thumb")));
                          row.put("ThemeName", particleCursor.getString(particleCursor.getColumnIndex("theme_name")));
                          row.put("prefbName", particleCursor.getString(particleCursor.getColumnIndex("prefab_name")));
                          info.put(row);
                    }while (particleCursor.moveToNext());

                    category.put("ParticalInfo", info);
                    details.put(category);
                }
                particleCursor.close();
                jsonObject.put("ParticalDetails", details);
                // Cleared just before the send so the shared flag already reads false when Unity
                // receives the data.
                AndroidPlugin.particlesUnsent = false;
                // Calls the LoadJson method on the Unity object named LoadJsonData with the JSON
                // as a string argument.
                UnityPlayer.UnitySendMessage("LoadJsonData", "LoadJson", jsonObject.toString());
            } catch (JSONException e) {
                // A JSONException skips the flag change and the send, so Unity gets nothing for
                // this particle.
                Log.e("error", e.toString());
            }
        }
    }
}
