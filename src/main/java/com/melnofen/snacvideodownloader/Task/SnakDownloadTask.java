/*
 * Downloads the video at the model's URL on a background thread and saves it as an MP4 named after
 * its title in the shared download folder, with a percent dialog on screen. onPreExecute takes a
 * partial wake lock and builds and shows a non-cancelable progress dialog. doInBackground then
 * streams the body in 4 KB chunks and publishes percentages, and onProgressUpdate moves the bar
 * and label. Finally onPostExecute, or onCancelled when the task was cancelled, releases the lock
 * and dismisses the dialog. A null result means success; any non-null string is an error message,
 * which gets a toast instead of onDownload_Complete.
 */
package com.melnofen.snacvideodownloader.Task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnofen.snacvideodownloader.Model.DataModel;
import com.melnofen.snacvideodownloader.Model.OnDownloadListener;
import com.melnofen.snacvideodownloader.R;
import com.melnofen.snacvideodownloader.Utils.HelperResizer;
import com.melnofen.snacvideodownloader.Utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Progress values are whole percentages from 0 to 100, and the String result is null on success or
 * an error text.
 */
public class SnakDownloadTask extends AsyncTask<Void, Integer, String> {

    OnDownloadListener downloadListener;
    private Context context;
    private PowerManager.WakeLock mWakeLock;
    DataModel videoModel;
    private Dialog dailog;

    int type;
    private TextView pd_tv1;
    /**
     * Set only once the file name has passed the folder check, so it stays null when the download
     * fails earlier; onCancelled and the listeners rely on that.
     */
    File savedFile;
    private ProgressBar progressBar;

    public SnakDownloadTask(Context context, DataModel videoModel, int type, OnDownloadListener downloadListener, Dialog dailog) {
        this.context = context;
        this.videoModel = videoModel;
        this.downloadListener = downloadListener;
        this.type = type;
        this.dailog = dailog;
    }

    @Override
    protected String doInBackground(Void... voids) {
        InputStream inputStream = null;
        OutputStream sOutputStream = null;
        HttpURLConnection sHttpURLConnection = null;
        try {
            // A malformed or unreachable URL throws here and ends in the catch below, which
            // returns the exception text as the result.
            URL url = new URL(videoModel.getFile_url());
            sHttpURLConnection = (HttpURLConnection) url.openConnection();
            sHttpURLConnection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (sHttpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + sHttpURLConnection.getResponseCode()
                        + " " + sHttpURLConnection.getResponseMessage();

            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = sHttpURLConnection.getContentLength();

            // download the file
            inputStream = sHttpURLConnection.getInputStream();

            // mkdir creates only the last folder level, so the parent of
            // Utility.downloadedFolderPath must already exist for the output stream below to open.
            File dir_path_exist = new File(Utility.downloadedFolderPath);
            if (!dir_path_exist.exists()) {

                dir_path_exist.mkdir();
            }

            File targetFile = new File(dir_path_exist.getAbsolutePath() + "/" + videoModel.getFile_title() + ".mp4");
            String dirCanonicalPath = dir_path_exist.getCanonicalPath();
            // Rejects titles that resolve outside the folder, such as "../x". The added separator
            // stops a sibling folder whose name merely starts with the same text from passing the
            // prefix test.
            if (!targetFile.getCanonicalPath().startsWith(dirCanonicalPath + File.separator)) {
                return "Invalid file name: " + videoModel.getFile_title();
            }
            savedFile = targetFile;
            sOutputStream = new FileOutputStream(savedFile.getAbsolutePath());

            // Example: with a reported length of 200000 bytes and 50000 read, the published value
            // is 25; total is a long, so total * 100 cannot overflow for large files.
            byte[] data = new byte[4096];
            long total = 0;
            int count;
            while ((count = inputStream.read(data)) != -1) {

                // stop if the task was cancelled
                if (isCancelled()) {
                    inputStream.close();
                    downloadListener.onDownload_Error(savedFile, type);
                    Log.d("cancel", "Stask Ends");
                    return null;
                }
                total += count;

                // publishing the progress....
                if (fileLength > 0) {
                    // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                }

                sOutputStream.write(data, 0, count);
            }
        } catch (Exception e) {
            // getLocalizedMessage may be null, and Log.d rejects a null message.
            Log.d("cancel", String.valueOf(e.getLocalizedMessage()));
            // Any exception becomes a non-null result, which onPostExecute turns into a toast.
            return e.toString();
        } finally {
            // The streams and connection are closed on every path, including the early returns
            // above.
            try {
                if (sOutputStream != null) sOutputStream.close();
                if (inputStream != null) inputStream.close();
            } catch (IOException ignored) {
                Log.d("cancel", String.valueOf(ignored.getLocalizedMessage()));
            }

            if (sHttpURLConnection != null) sHttpURLConnection.disconnect();
        }
        return null;
    }


    @Override
    protected void onCancelled() {
        // onPostExecute does not run for a cancelled task, so the lock and the dialog end here.
        // The dialog is left alone once its activity is gone, which has taken its window away.
        mWakeLock.release();
        // Only the partial wake lock and the dialog need ending here.
        if (dailog.getWindow().getDecorView().isAttachedToWindow()) dailog.dismiss();

        if (savedFile != null) {
            // deleteOnExit only schedules removal for when the VM exits; the partial file stays on
            // disk until then.
            savedFile.deleteOnExit();

        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // The partial wake lock keeps the CPU running through the transfer. It is released in
        // onPostExecute, or in onCancelled.
        mWakeLock.acquire();


        // Replaces whatever dialog the constructor received, so this new one is what the later
        // callbacks dismiss.
        dailog = new Dialog(context);
        dailog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dailog.setContentView(R.layout.snaklay_dailog_download);
        dailog.setCancelable(false);
        LinearLayout lay_pop = dailog.findViewById(R.id.lay_pop);

        LinearLayout layTop = dailog.findViewById(R.id.layTop);
        RelativeLayout lay = dailog.findViewById(R.id.lay);
        TextView tv2 = dailog.findViewById(R.id.tv2);
        pd_tv1 = dailog.findViewById(R.id.tv1);
        progressBar = dailog.findViewById(R.id.progressBar);


        HelperResizer.getheightandwidth(context);


        /*Screen size Setup Start*/

        HelperResizer.setSize(lay_pop, 643, 349, true);
        HelperResizer.setSize(layTop, 643, 102, true);
        HelperResizer.setWidth(context, lay, 552);
        HelperResizer.setSize(progressBar, 552, 11, true);
        HelperResizer.setPadding(progressBar, 0, 0, 0, 0);


        /*Screen size Setup End*/

        dailog.setCancelable(false); // prevent back/touch cancel
        dailog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        dailog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Updates arrive only when the server reported a length, so the bar turns determinate on
        // the first one.
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        progressBar.setProgress(progress[0]);
        pd_tv1.setText(progress[0] + "%");


    }

    @Override
    protected void onPostExecute(String result) {
        mWakeLock.release();

        // Any non-null result is an error text from doInBackground; savedFile is handed on only on
        // success.
        if (result != null) {
            Toast.makeText(context,"Something When Wrong, Please Retry Again ",Toast.LENGTH_LONG).show();

        }else {

            downloadListener.onDownload_Complete(savedFile, type);
        }
        dailog.dismiss();


    }


}
