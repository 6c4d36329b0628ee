/*
 * Downloads a theme's image and sound into a folder named by its theme id. Once both are stored,
 * it writes their paths and source URLs to theme_download under the row id, replacing any older
 * row.
 */
package com.pelrevan.partycly.master.dialog;

import android.content.Context;

import com.pelrevan.partycly.master.other.DatabaseManager;

/**
 * Downloads a theme's big image and its sound, and records them as the theme's download.
 */
public class DialogDownloadTheme extends DialogDownload {
    private final int id;
    private final String soundUrl, imageUrl, name, gameobjectName;

    public DialogDownloadTheme(Context context, int id, String soundUrl, String imageUrl, String name,
                               String gameobjectName, int themeId) {
        // The folder uses themeId while the record uses id; the image is files[0] and the sound is
        // files[1], the order insertdownload expects.
        super(context, name, "themes/" + themeId, imageUrl, soundUrl);
        this.id = id;
        this.soundUrl = soundUrl;
        this.imageUrl = imageUrl;
        this.name = name;
        this.gameobjectName = gameobjectName;
    }

    @Override
    void onDownloaded() {
        new DatabaseManager(getContext()).insertdownload(id, files[0].getPath(), files[1].getPath(), name,
                gameobjectName, imageUrl, soundUrl);
    }
}
