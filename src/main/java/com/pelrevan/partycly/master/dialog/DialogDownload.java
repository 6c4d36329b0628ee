/*
 * Base dialog for downloads. The constructor maps each URL to a file named by its last path
 * segment inside the given folder of internal storage. Showing the dialog starts a background task
 * that fetches the URLs one after another and publishes a single combined percentage. When every
 * file is stored, the subclass's onDownloaded records them; in every case the dialog then
 * dismisses itself. Subclasses read files by the index of the URL they passed.
 */
package com.pelrevan.partycly.master.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrevan.partycly.master.R;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files into a folder of app storage with visible progress, has the subclass record
 * them, and closes. A failed download shows an error toast, deletes what it wrote and records
 * nothing.
 */
public abstract class DialogDownload extends Dialog {
    private final String[] urls;
    /** Where each URL is stored, under its own file name. */
    final File[] files;
    private final ProgressBar progressBar;

    DialogDownload(Context context, String name, String folder, String... urls) {
        super(context);
        this.urls = urls;
        files = new File[urls.length];
        for (int i = 0; i < urls.length; i++) {
            // For example, a URL ending in /img/bg.png with folder themes/7 becomes
            // themes/7/bg.png under getFilesDir().
            files[i] = new File(new File(context.getFilesDir(), folder), Uri.parse(urls[i]).getLastPathSegment());
        }
        setContentView(R.layout.dialog_download);
        ((TextView) findViewById(R.id.download_text)).setText("Downloading " + name);
        progressBar = findViewById(R.id.download_progress);
    }

    /** Records the stored files; runs on the main thread once all of them are stored. */
    abstract void onDownloaded();

    @Override
    protected void onStart() {
        super.onStart();
        // Every onStart starts a new task, so showing the dialog again downloads everything again.
        new DownloadTask().execute();
    }

    class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The files are fetched in order, and the first exception stops the loop.
                for (int i = 0; i < urls.length; i++) {
                    download(i);
                }
                return true;
            } catch (IOException e) {
                Log.e("error", e.toString());
                // Deletes every target file, including those fully stored before the failure, so a
                // failed set leaves none of its files behind.
                for (File file : files) {
                    file.delete();
                }
                return false;
            }
        }

        private void download(int i) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[i]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 becomes an IOException and fails the whole set.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(urls[i] + ": HTTP " + connection.getResponseCode());
            }
            // getContentLength returns -1 when the length is unknown; progress is then not
            // published for this file.
            long length = connection.getContentLength(), done = 0;
            // If the folder cannot be made, FileOutputStream throws an IOException, which fails
            // the set.
            files[i].getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(files[i])) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0) {
                        // Each file counts for an equal share; with two URLs, half of the second
                        // file gives (1*100 + 50) / 2 = 75 percent.
                        publishProgress((int) ((i * 100 + done * 100 / length) / urls.length));
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean stored) {
            if (stored) {
                onDownloaded();
            } else {
                TastyToast.makeText(getContext(), "Error: Download failed", TastyToast.LENGTH_LONG, TastyToast.ERROR);
            }
            // Runs after both outcomes, so a failure also closes the dialog.
            dismiss();
        }
    }
}
