/*
 * Lists the files in the creations folder of the app's external files directory, sorted by path. A
 * tapped file is opened through a FileProvider content URI with a video MIME type and a read
 * grant, so the player app can read the private file. The back button and system Back both go
 * through onBackPressed, which may restart MainActivity first.
 */
package com.pelrevan.partycly.master.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.pelrevan.partycly.master.R;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the videos that the game saved in the creations folder, each by file name; tapping one
 * opens it in a video player.
 */
public class CreationActivity extends AppCompatActivity {
    /** The folder under the app's external files dir where the game saves its videos. */
    public static final String CREATIONS_FOLDER = "Creations";
    File[] videos;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        // listFiles returns null when the folder is missing or cannot be read; that case is
        // treated as an empty list.
        File[] files = new File(getExternalFilesDir(null), CREATIONS_FOLDER).listFiles();
        videos = files == null ? new File[0] : files;
        // Sorting uses File.compareTo, that is by path; the names array keeps the same order, so a
        // list position indexes videos directly.
        Arrays.sort(videos);
        String[] names = new String[videos.length];
        for (int i = 0; i < videos.length; i++) {
            names[i] = videos[i].getName();
        }
        ListView list = findViewById(R.id.creation_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority, the package name plus .provider, must match the provider declared
                // for the app, or getUriForFile throws.
                intent.setDataAndType(FileProvider.getUriForFile(CreationActivity.this,
                        getPackageName() + ".provider", videos[position]), "video/*");
                // Lets the receiving player read the content URI without holding any storage
                // permission of its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
        findViewById(R.id.creation_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /** Reopens the home screen when it was closed to open this one. */
    @Override
    public void onBackPressed() {
        // An extra main equal to yes means the caller closed the home screen; when the extra is
        // missing or different, the screen only finishes.
        if ("yes".equals(getIntent().getStringExtra("main"))) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
