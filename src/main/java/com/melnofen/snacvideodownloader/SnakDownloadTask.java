/*
 * Downloads one video from a URL into the Utility.BASE_DIR_PATH folder on a background thread,
 * showing percent progress in a ProgressBar and a TextView. onPreExecute takes a partial wake lock
 * and resets the display to 0%. doInBackground probes the content length, then calls
 * downloadVideo, which streams the body into a timestamped .mp4 file and publishes progress.
 * onPostExecute or onCancelled releases the lock, and onPostExecute reports success or failure to
 * the OnCheckURlListener. The URL comes from the constructor, and doInBackground does not read the
 * arguments passed to execute.
 */
package com.melnofen.snacvideodownloader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnofen.snacvideodownloader.Mission.OnCheckURlListener;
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
 * Type arguments are the String parameters, an Integer percent for progress, and a Boolean meaning
 * that a file was saved.
 */
public class SnakDownloadTask extends AsyncTask<String, Integer, Boolean> {
	private PowerManager.WakeLock mWakeLock;
	OnCheckURlListener onDownloadListener;
	private Context context;
	private String downloadUrl;
	private final FragmentActivity activity;
	private ProgressBar progressBar;
	private TextView tvProg;

	/**
	 * Collects the content length from the probe connection in doInBackground and stays 0 if that
	 * connection throws.
	 */
	private int file_size = 0;

	public SnakDownloadTask(final Context context, FragmentActivity activity, String dwnloadUrl, ProgressBar progressBar, TextView tvProg, OnCheckURlListener onDownloadListener) {
		this.context = context;
		this.activity = activity;
		this.onDownloadListener = onDownloadListener;
		this.progressBar = progressBar;
		this.downloadUrl = dwnloadUrl;
		this.tvProg = tvProg;

	}

	@Override
	protected Boolean doInBackground(String... sUrl) {
		// Uses mkdir, which creates only the last folder level; downloadVideo checks again with
		// mkdirs, which also creates missing parents.
		File folder = new File(Utility.BASE_DIR_PATH);
		if (!folder.exists()) {
			folder.mkdir();
		}

		try {
			URL url = new URL(downloadUrl);
			URLConnection connection = url.openConnection();
			connection.connect();
			// This first connection only reads the content length; getContentLength() returns -1
			// when the server sends no length. It is closed before the real download starts.
			file_size += connection.getContentLength();
			((HttpURLConnection) connection).disconnect();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}


		// downloadVideo returns the saved file's path on success, and an error text (or null when
		// cancelled) otherwise.
		String result = downloadVideo(downloadUrl);
		// Error texts such as "Server returned HTTP 404 Not Found" name no existing file, so they
		// give false just as null does.
		return result != null && new File(result).isFile();
	}
	/**
	 * Running byte count for the percentage, updated once per chunk in downloadVideo's loop.
	 */
	long total = 0;
	private String downloadVideo(String urlStr) {
		FileOutputStream output = null;
		InputStream stream = null;
		HttpURLConnection connection = null;

		try {
			URL url = new URL(urlStr);
			connection = (HttpURLConnection) url.openConnection();

			connection.connect();

			// expect HTTP 200 OK, so we don't mistakenly save error report
			// instead of the file
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {

				return "Server returned HTTP " + connection.getResponseCode()
						+ " " + connection.getResponseMessage();
			}

			// A value of -1 means the server sent no length; the check in the loop then publishes
			// no progress, and the bar stays at 0.
			int fileLength = connection.getContentLength();
			stream = connection.getInputStream();
			File folder = new File(Utility.BASE_DIR_PATH);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// The name has one-second resolution, so two downloads started in the same second get
			// the same file name.
			String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
			String mFileName = "Snack_" + timeStamp + ".mp4";
			File f = new File(folder, mFileName);
			// A file with the same name is only scheduled for deletion when the VM exits; the
			// FileOutputStream below truncates it and writes over it anyway.
			File[] lstFiles = folder.listFiles();
			if (folder.length() != 0) {
				for (int i = 0; i < lstFiles.length; i++) {
					if (f.getName().equals(lstFiles[i].getName())) {
						lstFiles[i].deleteOnExit();
						break;
					}
				}
			}
			output = new FileOutputStream(f.getAbsolutePath());

			byte data[] = new byte[4096];
			int count;
			while ((count = stream.read(data)) != -1) {

				// Checked once per 4096-byte chunk; for a cancelled task AsyncTask calls
				// onCancelled instead of onPostExecute.
				if (isCancelled()) {
					stream.close();
					return null;
				}
				total += count;

				if (fileLength > 0) {
					// Example: 2,048,000 bytes read of a fileLength of 4,096,000 publishes 50.
					publishProgress((int) (total * 100 / fileLength));
				}

				output.write(data, 0, count);

			}
			return f.getAbsolutePath();

		} catch (Exception e) {
			// Any failure, including a bad URL or a read error, comes back as its toString text,
			// which doInBackground treats as no file.
			return e.toString();
		} finally {
			// Runs on every return path, including the error-code and cancel returns, so streams
			// and the connection are closed however the method ends.
			try {
				if (output != null)
					output.close();
				if (stream != null)
					stream.close();
			} catch (IOException ignored) {
			}

			if (connection != null)
				connection.disconnect();
		}
	}

	@Override
	public void onProgressUpdate(Integer... progress) {
		// Runs on the UI thread, so the views can be touched here.
		tvProg.setText(progress[0] + "%");
		progressBar.setProgress(progress[0]);
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		PowerManager pm = (PowerManager) context.getSystemService(
				Context.POWER_SERVICE);
		// A partial lock keeps the CPU running with the screen off. It is released in
		// onPostExecute, or in onCancelled for a cancelled task.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				getClass().getName());
		mWakeLock.acquire();
		tvProg.setText(0 + "%");
		progressBar.setProgress(0);
	}

	@Override
	protected void onCancelled() {
		// This is the only release of the wake lock when the task is cancelled.
		mWakeLock.release();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mWakeLock.release();
		try {
			// The Boolean is unboxed here, and any exception from the listener is swallowed.
			if (result)
				onDownloadListener.onDownloadComplete("Done");
			else
				onDownloadListener.onDownloadError("Something When Wrong, Please Retry Again ");
		} catch (Exception e) {
		}
	}


}
