/*
 * Loads the themes of one category from the local database on a background task and shows them in
 * a two-column grid. The task copies each row into the fragment's shared themes list. It also
 * inserts ad and empty placeholder entries into that list, builds the adapter and a span lookup,
 * and attaches both on the main thread. The adapter reads the same list by position to pick the
 * cell layout, colour, thumbnail and download-or-use icon. Tapping a cell either applies an
 * already downloaded theme and closes the host activity, or opens a download dialog.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pelrevan.partycly.master.AndroidPlugin;
import com.pelrevan.partycly.master.R;
import com.pelrevan.partycly.master.activity.HomeActivity;
import com.pelrevan.partycly.master.dialog.DialogDownloadTheme;
import com.pelrevan.partycly.master.other.AdmobLoadAds;
import com.pelrevan.partycly.master.other.DatabaseManager;
import com.pelrevan.partycly.master.other.Theme;

import java.io.File;
import java.util.ArrayList;

/**
 * Expects a "cat_id" int in its arguments and a HomeActivity host, because a click casts the
 * context to HomeActivity before finishing it.
 */
public class FragmentCategory extends Fragment {
    public Context context;
    public boolean end=false;
    public int cat_id;
    /**
     * Created in the background task, so it stays null until that task has run.
     */
    public ThemeThumbnailAdapter adapter;
    DatabaseManager manager;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    /**
     * Shared by the loader task and the adapter: the task fills it, and the adapter reads it for
     * counts, view types and binding.
     */
    ArrayList<Theme> themes = new ArrayList<>();

    /**
     * View type ids returned by getItemViewType; they match the placeholder markers 1 (ad) and 2
     * (empty), and real themes map to 0.
     */
    int AD_TYPE=1;
    int CONTENT_TYPE=0;
    int EMPTY_TYPE=2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getIDs and the manager must be set before the task starts, because doInBackground uses
        // manager and onPostExecute uses recyclerView.
        View view = inflater.inflate(R.layout.fragment_category,container,false);
        Bundle bundle = getArguments();
        context = getActivity();
        // getArguments is used without a null check, so the fragment must be created with a bundle
        // holding this key.
        cat_id = bundle.getInt("cat_id");
        getIDs(view);
        manager = new DatabaseManager(context);
        new AsynkSetRecycler().execute();
        return view;
    }

    private void getIDs(View v) {
        recyclerView = v.findViewById(R.id.category_recycler_themes);
        progressBar = v.findViewById(R.id.progressBar);
    }

    void showProgressView() {
        progressBar.setVisibility(View.VISIBLE);
    }
    void hideProgressView() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reads the category's rows off the main thread and prepares the adapter and layout manager,
     * then attaches them in onPostExecute on the main thread.
     */
    public class AsynkSetRecycler extends AsyncTask<String,Void,String> {

        Cursor cursor;
        GridLayoutManager gridLayoutManager;
        StaggeredGridLayoutManager staggeredGridLayoutManager;
        DisplayMetrics dm;
        int margin;
        /**
         * Runs on the thread that creates the task, so the list is emptied before the background
         * fill starts.
         */
        public AsynkSetRecycler() {
            themes.clear();
            dm = context.getResources().getDisplayMetrics();
            // One density-independent pixel converted to pixels, for example 3 at a display
            // density of 3.0.
            margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        }

        @Override
        protected String doInBackground(String... strings) {
            // The cursor stays open until onPostExecute closes it.
            cursor = manager.featchThemetable(cat_id);
            // With no rows, the list stays empty and the grid shows nothing.
            if (cursor.moveToFirst()){
                int count=0;
                do{
                    count+=1;

                    Theme theme = new Theme(
                            cursor.getInt(cursor.getColumnIndex("Id")),
                            cursor.getInt(cursor.getColumnIndex("Cat_Id")),
                            0,
                            cursor.getString(cursor.getColumnIndex("Theme_Name")),
                            cursor.getString(cursor.getColumnIndex("Thumnail_Big")),
                            cursor.getString(cursor.getColumnIndex("Thumnail_Small")),
                            cursor.getString(cursor.getColumnIndex("SoundFile")),
                            cursor.getString(cursor.getColumnIndex("sound_size")),
                            cursor.getString(cursor.getColumnIndex("GameobjectName")),
                            cursor.getInt(cursor.getColumnIndex("Theme_Id")),
                            cursor.getInt(cursor.getColumnIndex("counter")));
                    themes.add(theme);

                    // an ad cell after every fourth theme
                    if (count!=0&&count%4==0){
                        // Placeholders differ from real rows only in the third constructor
                        // argument: 1 marks an ad cell and 2 the empty filler. For 8 themes the
                        // list becomes T,T,T,T,Ad,T,T,T,T,Ad, so every ad sits at an index where
                        // index % 5 == 4.
                        Theme themead = new Theme(0, 0, 1, "", "", "", "", "", "", 0, 0);
                        themes.add(themead);
                    }

                }while (cursor.moveToNext());

                // Short categories would otherwise get no ad. With 2 themes the list becomes
                // T,T,Ad. With 3 it becomes T,T,Ad,T, with the ad at index 2.
                if (cursor.getCount() <= 3) {
                    if (cursor.getCount() > 1) {
                        Theme themead = new Theme(0, 0, 1, "", "", "", "", "", "", 0, 0);
                        themes.add(2, themead);
                    } else {
                        // A single theme gets an invisible filler in the second column, so the ad
                        // lands on index 2: T,Empty,Ad.
                        Theme themeempty = new Theme(0, 0, 2, "", "", "", "", "", "", 0, 0);
                        Theme themead = new Theme(0, 0, 1, "", "", "", "", "", "", 0, 0);

                        themes.add(themeempty);
                        themes.add(themead);
                    }
                }

            }

            adapter = new ThemeThumbnailAdapter(context);

            gridLayoutManager = new GridLayoutManager
                    (context, 2);

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    // With more than 4 entries, every fifth position (index 4, 9, 14 and so on)
                    // spans both columns, which is where the insertion loop puts the ads. Lists of
                    // 3 or 4 entries come only from the short-category cases, where the ad is
                    // always at index 2.
                    if(themes.size()>4) {

                        switch (position % 5) {
                            case 4:
                                return 2;
                            case 3:
                            case 2:
                            case 1:
                            case 0:
                                return 1;
                            default:
                                return 1;
                        }
                    }
                    else {

                        switch (position) {
                            case 2:
                                return 2;
                            default:
                                return 1;
                        }
                    }

                }
            });

            // The result is not used; the work is kept in the task's fields and the fragment's
            // adapter field.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Closed here on the main thread rather than in doInBackground.
            cursor.close();

            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            // Up to 20 spare ad holders may stay in the recycled pool,
            // above RecyclerView's default of 5 per type.
            recyclerView.getRecycledViewPool().setMaxRecycledViews(AD_TYPE,20);
        }
    }


    /**
     * Binds the fragment's themes list. Ad entries get the native ad layout, while empty fillers
     * and themes share the theme layout. It also uses its own DatabaseManager to track download
     * state and which positions have already been animated.
     */
    public class ThemeThumbnailAdapter extends RecyclerView.Adapter<ThemeThumbnailAdapter.ViewHolder> {
        DatabaseManager manager;
        /**
         * Cleared by the scroll listener on the first scroll state change.
         */
        public boolean on_attach = true;
        public Context context;
        public ThemeThumbnailAdapter(Context context) {
            manager = new DatabaseManager(context);
            this.context = context;
        }


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view;
            // EMPTY_TYPE also inflates the theme layout, so the filler takes up a normal cell's
            // space and is then hidden while binding.
            if (viewType ==AD_TYPE){
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_ad_item
                        , viewGroup, false);
            }else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_theme, viewGroup, false);
            }

            return new ViewHolder(view);
        }

        /**
         * Records the position through insertanims, so checkanims in onBindViewHolder skips it on
         * later binds and each position fades in only once. The fade runs from alpha 0 through 0.5
         * to 1 over 500 ms.
         */
        private void setAnimation(View viewToAnimate, int position) {
            manager.insertanims(position);

            if (!on_attach) {

            }
            viewToAnimate.setAlpha(0f);
            AnimatorSet s = new AnimatorSet();
            ObjectAnimator o = ObjectAnimator.ofFloat(viewToAnimate, "alpha", 0f, .5f, 1f);
            ObjectAnimator.ofFloat(viewToAnimate, "alpha", 0).start();
            o.setDuration(500);
            s.play(o);
            o.start();
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // Any scroll state change, including the start of a drag, marks the adapter as no
            // longer in its initial attach.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    Log.d("tag", "onScrollStateChanged: Called " + newState);
                    on_attach = false;
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public int getItemViewType(int position) {
            // Reads the placeholder marker from the entry: 1 becomes AD_TYPE, 2 becomes
            // EMPTY_TYPE, and anything else, including real rows built with 0, becomes
            // CONTENT_TYPE.
            if (themes.get(position).is_Ad==1) {
                return AD_TYPE;
            } else if (themes.get(position).is_Ad==2) {
                return EMPTY_TYPE;
            } else {
                return CONTENT_TYPE;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int j) {

            final Theme theme = themes.get(j);
            // Chooses one of four background styles by list position, ad entries included. For
            // example, positions 0 and 4 both get style 0, while position 5 gets style 1.
            int i = j%4;

            if (getItemViewType(j)==AD_TYPE){
                //show native ad
                viewHolder.adrl.setVisibility(View.VISIBLE);
                viewHolder.textad.setVisibility(View.VISIBLE);
                viewHolder.img_native.setVisibility(View.VISIBLE);
                // The shared ad loader fills this holder's frame layout each time an ad cell is
                // bound.
                AdmobLoadAds.getInstance().refreshAd(viewHolder.frameLayout,context);
            }else if (getItemViewType(j)==EMPTY_TYPE){
                //hide both cards
                viewHolder.CardMiddle.setVisibility(View.INVISIBLE);
                // INVISIBLE instead of GONE keeps the filler's space in the grid.
                viewHolder.CardText.setVisibility(View.INVISIBLE);
            }else {

                switch (i) {
                    case 0:
                        viewHolder.CardMiddle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.theme_back_1));
                        Glide.with(context)
                                .load(R.drawable.theme_back_1)
                                .placeholder(R.drawable.theme_back_1)
                                .into(viewHolder.ivBottom);
                        break;
                    case 1:
                        viewHolder.CardMiddle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.theme_back_2));
                        Glide.with(context)
                                .load(R.drawable.theme_back_2)
                                .placeholder(R.drawable.theme_back_2)
                                .into(viewHolder.ivBottom);
                        break;
                    case 2:
                        viewHolder.CardMiddle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.theme_back_3));
                        Glide.with(context)
                                .load(R.drawable.theme_back_3)
                                .placeholder(R.drawable.theme_back_3)
                                .into(viewHolder.ivBottom);
                        break;
                    case 3:
                        viewHolder.CardMiddle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.theme_back_4));
                        Glide.with(context)
                                .load(R.drawable.theme_back_4)
                                .placeholder(R.drawable.theme_back_4)
                                .into(viewHolder.ivBottom);
                        break;
                }

                viewHolder.themename.setText(theme.Theme_Name);
                // Selection is set on the name view, which TextView needs before it can run a
                // marquee.
                viewHolder.themename.setSelected(true);

                if (AndroidPlugin.isValidContextForGlide(context)) {

                    //for theme image
                    Glide.with(context).load(theme.Thumnail_Small).into(viewHolder.ivthumb);

                    //for download btn image
                    Glide.with(context).load(R.drawable.downloadd).placeholder(R.drawable.downloadd).into(viewHolder.ivdownload);
                }

                // The use icon is shown only when a download record exists and the stored image
                // and sound URLs both match this theme's current ones. Otherwise the download icon
                // is shown.
                if (manager.checktheme(theme.Id)) {
                    Cursor cursor = manager.getdownloads(theme.Id);
                    if (cursor.moveToFirst()) {
                        if (manager.checkthemeimageurl(cursor.getInt(0), theme.Thumnail_Big) && manager.checkthemesongurl(cursor.getInt(0), theme.SoundFile)) {

                            Glide.with(context).load(R.drawable.usee).placeholder(R.drawable.usee).into(viewHolder.ivdownload);
                        } else {
                            Glide.with(context).load(R.drawable.downloadd).placeholder(R.drawable.downloadd).into(viewHolder.ivdownload);
                        }
                    } else {
                        Glide.with(context).load(R.drawable.downloadd).placeholder(R.drawable.downloadd).into(viewHolder.ivdownload);

                    }
                    // The cursor is closed in both the found and not-found branches.
                    cursor.close();
                } else {
                    Glide.with(context).load(R.drawable.downloadd).placeholder(R.drawable.downloadd).into(viewHolder.ivdownload);
                }
                viewHolder.CardMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (manager.checktheme(theme.Id)) {
                            Cursor cursor = manager.getdownloads(theme.Id);
                            if (cursor.moveToFirst()) {
                                if (manager.checkthemeimageurl(cursor.getInt(0), theme.Thumnail_Big) && manager.checkthemesongurl(cursor.getInt(0), theme.SoundFile)) {

                                    // Unlike the icon check, a click also needs both files at the
                                    // record's stored paths to still exist on disk. If either is
                                    // missing, the download dialog is opened again.
                                    if (new File(cursor.getString(1)).exists() && new File(cursor.getString(2)).exists()) {

                                        manager.setcurrenttheme(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), theme.Theme_Id);
                                        // Stores the tapped position in the plugin's static field
                                        // before leaving the screen.
                                        AndroidPlugin.recpos=j;
                                        cursor.close();
                                        // The counter cycles 0, 1, 2 across uses. The use that
                                        // finds 2 shows an interstitial and resets it to 0, so
                                        // every third use of a theme shows an ad. Either path then
                                        // calls getTheme and finishes the host activity.
                                        if (theme.counter==2) {
                                            AndroidPlugin.showadloader();
                                            // The reset, theme load and finish wait until the ad's
                                            // callback runs. The loader overlay shown just before
                                            // is hidden in that callback.
                                            AdmobLoadAds.getInstance().displayfbInterstitial(context,new AdmobLoadAds.MyCallback() {
                                                @Override
                                                public void callbackCall() {
                                                    AndroidPlugin.hideadloader();
                                                    manager.updatethemecounter(theme.Id, 0);
                                                    AndroidPlugin.getTheme();
                                                    ((HomeActivity) context).finish();
                                                }
                                            });

                                        }else {
                                            manager.updatethemecounter(theme.Id, theme.counter + 1);
                                            AndroidPlugin.getTheme();
                                            ((HomeActivity) context).finish();
                                        }

                                    } else {
                                        DownloadTheme(theme, viewHolder);
                                    }

                                } else {
                                    DownloadTheme(theme, viewHolder);
                                }
                            } else {

                                DownloadTheme(theme, viewHolder);
                            }
                            cursor.close();
                        } else {

                            DownloadTheme(theme, viewHolder);
                        }
                    }
                });


                // Animates only positions that the database has not yet recorded.
                if (!manager.checkanims(j)) {
                    setAnimation(viewHolder.itemView, j);
                }
            }

        }

        /**
         * Opens a dialog that cannot be cancelled for this theme's files. When it is dismissed,
         * the icon is refreshed from checktheme alone, without the URL comparison used while
         * binding.
         */
        public void DownloadTheme(Theme theme,ViewHolder viewHolder) {
            DialogDownloadTheme dialogDownloadTheme = new DialogDownloadTheme(context, theme.Id, theme.SoundFile, theme.Thumnail_Big, theme.Theme_Name, theme.GameobjectName, theme.Theme_Id);
            dialogDownloadTheme.setCancelable(false);
            dialogDownloadTheme.show();
            // The listener is attached after show, so it is registered on the dialog only after
            // the dialog is already showing.
            dialogDownloadTheme.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                    if (manager.checktheme(theme.Id)) {

                        Glide.with(context).load(R.drawable.usee).placeholder(R.drawable.usee).into(viewHolder.ivdownload);
                    }else {

                        Glide.with(context).load(R.drawable.downloadd).placeholder(R.drawable.downloadd).into(viewHolder.ivdownload);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // The count includes ad and empty placeholders, not just themes.
            return themes.size();
        }

        /**
         * Looks up views from both the theme layout and the ad layout. For any one holder, only
         * the views its layout contains are used, and binding touches only the fields that match
         * the entry's type.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView themename;
            ImageView ivthumb, ivdownload,ivBottom,img_native;
            CardView CardMain, CardMiddle;
            RelativeLayout CardText;
            CardView adrl;
            FrameLayout frameLayout;
            TextView textad;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                CardText = itemView.findViewById(R.id.theme_name_relative);
                ivdownload = itemView.findViewById(R.id.theme_download_image);
                ivthumb = itemView.findViewById(R.id.theme_thumb_image);
                themename = itemView.findViewById(R.id.theme_video_name);
                CardMain = itemView.findViewById(R.id.theme_root_card);
                CardMiddle = itemView.findViewById(R.id.theme_middle_card);
                ivBottom = itemView.findViewById(R.id.theme_bottom_image);
                adrl=itemView.findViewById(R.id.ad_rl);
                frameLayout=itemView.findViewById(R.id.fl_adplaceholder);
                img_native=itemView.findViewById(R.id.img_native);
                textad=itemView.findViewById(R.id.text_ad);

            }
        }
    }
}
