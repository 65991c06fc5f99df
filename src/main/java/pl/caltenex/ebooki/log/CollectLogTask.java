/*
 * Runs logcat in the background with the arguments that SendLogActivity built. It then, on the UI
 * thread, trims the text to the activity's maxLogLength, writes it to log.txt and attaches the
 * file to the activity's share intent. onPreExecute shows the progress dialog, doInBackground
 * gathers the output through readLogcat, and onPostExecute either opens the chooser and finishes
 * the activity or shows the error dialog. Every piece of state it touches lives on the activity
 * passed to the constructor.
 */
package pl.caltenex.ebooki.log;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import pl.caltenex.ebooki.ProductionBookShelfActivity;
import pl.caltenex.ebooki.splash.R;

final class CollectLogTask extends AsyncTask<ArrayList<String>, Void, StringBuilder> {

	final SendLogActivity activity;

	CollectLogTask(final SendLogActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final StringBuilder doInBackground(ArrayList<String>... params) {
		// Only the first argument list is used; readLogcat treats a missing or empty array as no
		// extra arguments.
		return readLogcat(params);
	}

	@Override
	protected final void onPostExecute(StringBuilder result) {
		try {
			if (result != null) {
				// Only the tail of the log is kept. For a 150000-character log and maxLogLength
				// 100000, len is 50000 and the first 50000 characters, the oldest lines, are
				// deleted. A shorter log gives len 0 and stays whole.
				int len = Math.max(result.length() - activity.maxLogLength, 0);
				if (len > 0) {
					result.delete(0, len);
				}
				
				// With external storage mounted the file goes to /sdcard; otherwise it goes to the
				// app's private files directory, and both paths below follow the same choice.
				boolean hasSD = ProductionBookShelfActivity.isExternalStorageMounted();
				
				File f1;
				if (hasSD) {
					f1 = new File("/sdcard/log.txt"); // SD card
				} else {
					f1 = new File(activity.getFilesDir(), "log.txt"); // Internal
				}
				// Any earlier log.txt at that location is removed before the new one is written.
				if (f1.exists()) f1.delete();
				
				File f;
				if (hasSD) {
					f = new File("/sdcard/log.txt"); // SD card
				} else {
					f = new File(activity.getFilesDir(), "log.txt"); // Internal
				}
				
				// A write failure throws into the catch below, so the user sees the error dialog
				// instead of the chooser.
				FileWriter fileOut = new FileWriter(f);
				fileOut.append(result.toString());
				fileOut.flush();
				fileOut.close();
				
				if (f.exists())
				{
					System.out.println("Log file exists!");
					// chmod 755 makes the file readable by other users, which includes the app
					// that receives the share.
					Runtime.getRuntime().exec("chmod 755 " + f.getAbsolutePath());
					
					// The device summary built in onCreate becomes the message text, and the file
					// becomes the single attachment of the ACTION_SEND_MULTIPLE intent.
					activity.shareIntent.putExtra(Intent.EXTRA_TEXT, activity.logInfo);
					
					ArrayList<Uri> stream = new ArrayList<Uri>();
					stream.add(Uri.fromFile(f));
					activity.shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, stream);
				}
				
				// Start Intent
				activity.startActivity(Intent.createChooser(activity.shareIntent, activity.getString(R.string.chooser_title)));
	
				// Cleanup
				activity.dismissProgress();
				// This closes the opening confirmation dialog if it is still showing, before the
				// activity finishes.
				activity.dismissDialog();
				
				activity.finish();
			}
		} catch (Exception ex) {
			// On any exception the progress dialog closes and an error dialog appears; its OK
			// button finishes the activity through ErrorOkClickListener.
			ex.printStackTrace();
			activity.dismissProgress();
			activity.showErrorDialog(activity.getString(R.string.failed_to_get_log_message));
		}
	}

	@Override
	protected final void onPreExecute() {
		activity.showProgress(activity.getString(R.string.acquiring_log_progress_dialog_message));
	}
	
	/**
	 * Builds the command "logcat -d" followed by the caller's arguments. With -d, logcat dumps the
	 * current buffer and exits, so the read loop reaches end of stream. Each output line is
	 * appended with LINE_SEPARATOR. On IOException the error is logged and whatever text was
	 * already read, possibly none, is returned, so the result is never null.
	 */
	private static StringBuilder readLogcat(ArrayList<String>... argsLists) {
		final StringBuilder log = new StringBuilder();
		try {
			final ArrayList<String> commandLine = new ArrayList<String>();
			commandLine.add("logcat");
			commandLine.add("-d");

			ArrayList<String> args = (argsLists != null && argsLists.length > 0) ? argsLists[0] : null;
			if (args != null) {
				commandLine.addAll(args);
			}
			Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));

			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			try {
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					log.append(line);
					log.append(SendLogActivity.LINE_SEPARATOR);
				}
			} finally {
				// The process is destroyed and the reader closed even when reading throws.
				process.destroy();
				bufferedReader.close();
			}
		} catch (IOException e) {
			Log.e("MBookLogCollector", "CollectLogTask.doInBackground failed", e);
		}
		return log;
	}

}
