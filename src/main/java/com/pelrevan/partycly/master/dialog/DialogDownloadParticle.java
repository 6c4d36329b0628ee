/*
 * Downloads a particle's thumb and its particle file into particles/ followed by its id. On
 * success, it stores both local paths, with the particle's metadata and source URLs, as its
 * particle_download row.
 */
package com.pelrevan.partycly.master.dialog;

import android.content.Context;

import com.pelrevan.partycly.master.other.DatabaseManager;

/**
 * Downloads a particle's thumb and its particle file, and records them as the particle's download.
 */
public class DialogDownloadParticle extends DialogDownload {
    private final int id, categoryId;
    private final String name, prefabName, thumbUrl, particleUrl;

    public DialogDownloadParticle(Context context, int id, int categoryId, String name, String prefabName,
                                  String thumbUrl, String particleUrl) {
        // The URL order sets the file indexes: files[0] is the thumb and files[1] is the particle
        // file.
        super(context, name, "particles/" + id, thumbUrl, particleUrl);
        this.id = id;
        this.categoryId = categoryId;
        this.name = name;
        this.prefabName = prefabName;
        this.thumbUrl = thumbUrl;
        this.particleUrl = particleUrl;
    }

    @Override
    void onDownloaded() {
        // insertparticledownload takes the particle path before the thumb path, hence files[1] and
        // then files[0]; the row replaces any earlier row with the same id.
        new DatabaseManager(getContext()).insertparticledownload(id, categoryId, files[1].getPath(), files[0].getPath(),
                name, prefabName, thumbUrl, particleUrl);
    }
}
