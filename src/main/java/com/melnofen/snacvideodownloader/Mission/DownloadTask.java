package com.melnofen.snacvideodownloader.Mission;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnofen.snacvideodownloader.Utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Downloads one video to Utility.BASE_DIR_PATH and drives a progress bar and percentage label.
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
    OnCheckURlListener onDownloadListener;
    private Context context;
    private PowerManager.WakeLock mWakeLock;
    private final FragmentActivity activity;
    private String downloadUrl;
    /**
     * Holds the length from the first probe connection; it stays 0 if that probe fails.
     */
    private int file_size = 0;

    /**
     * Running byte count across reads, used for the percentage.
     */
    long total = 0;
    private ProgressBar progressBar;
    private TextView tvProg;
    File savedFile = null;

    public DownloadTask(Context context, FragmentActivity activity, String downloadUrl, ProgressBar progressBar, TextView progText, OnCheckURlListener onDownloadListener) {
        this.context = context;
        this.activity = activity;
        this.onDownloadListener = onDownloadListener;
        this.progressBar = progressBar;
        this.downloadUrl = downloadUrl;
        this.tvProg = progText;

    }

    @Override
    protected Boolean doInBackground(String... sUrl) {

        if (!new File(Utility.BASE_DIR_PATH).exists()) {
            new File(Utility.BASE_DIR_PATH).mkdir();
        }

        try {
            URL url = new URL(downloadUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            // A server that reports no length gives -1 here, so file_size becomes -1.
            file_size = file_size + connection.getContentLength();
            ((HttpURLConnection) connection).disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // downloadVideo returns the saved file's path on success, and an error text (or null when
        // cancelled) otherwise.
        String result = downloadVideo(downloadUrl);
        return result != null && new File(result).isFile();
    }


    private String downloadVideo(String link) {
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(link);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            // create a File object for the parent directory
            File videoPath = new File(Utility.BASE_DIR_PATH);
            // have the object build the directory structure, if needed.
            if (!videoPath.exists()) {
                videoPath.mkdirs();
            }
            // create a File object for the output file
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            Date date = new Date();
            // Seconds-resolution name, so two downloads in the same second share a name.
            File videoFile = new File(videoPath, "Snack_" + dateFormat.format(date) + ".mp4");
            File[] flist = videoPath.listFiles();
            // length() of a directory is not its entry count; flist may be null if listing fails.
            if (videoPath.length() != 0) {
                for (int i = 0; i < flist.length; i++) {
                    if (videoFile.getName().equals(flist[i].getName())) {
                        // Only marks the old file for deletion at process exit, and the new stream
                        // writes over the same path anyway.
                        flist[i].deleteOnExit();
                        break;
                    }
                }
            }
            savedFile = new File(videoFile.getAbsolutePath());
            output = new FileOutputStream(savedFile.getAbsolutePath());


            byte data[] = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                // stop if the task was cancelled
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Removes the partial file so a failed download leaves nothing behind.
            if (savedFile != null && savedFile.exists()) {
                savedFile.delete();
            }

            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        // savedFile is set before the loop starts, so it is non-null on this path.
        return savedFile.getAbsolutePath();
    }

    /**
     * Runs on the UI thread, so it may touch the progress views directly.
     */
    public void onProgressUpdate(Integer... progress) {

        tvProg.setText(progress[0] + "%");
        progressBar.setProgress(progress[0]);

        super.onProgressUpdate(progress);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // keep the CPU awake during the download
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();
        tvProg.setText("0%");
        this.progressBar.setProgress(0);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Balances the acquire in onPreExecute.
        mWakeLock.release();
        try {
            if (result) {
                onDownloadListener.onDownloadComplete("Done");
            } else {
                if (savedFile != null && savedFile.exists()) {
                    savedFile.delete();
                }

                onDownloadListener.onDownloadError("Something When Wrong, Please Retry Again ");
            }

        } catch (Exception e) {

        }

    }
}
