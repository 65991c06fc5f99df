/*
 * Asks the user in a dialog whether to send the device log. On OK it builds logcat arguments and
 * runs CollectLogTask, which shares the log file through an ACTION_SEND_MULTIPLE chooser. onCreate
 * prepares shareIntent and the logInfo device summary that the task reads later. The task and the
 * listener classes call back into the dialog helpers and cancelCollect. onPause cancels a running
 * task and closes both dialogs.
 */
package pl.caltenex.ebooki.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.caltenex.ebooki.splash.R;

public class SendLogActivity extends Activity {

	private String logBuffer;
	private String logFormat;
	private String[] extraArgs;
	private ProgressDialog progressDialog;
	private CollectLogTask collectTask;
	private AlertDialog dialog;
	/**
	 * CollectLogTask ends each logcat line with this separator.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	Intent shareIntent;
	String logInfo;
	/**
	 * This is the upper bound, in characters, on the log text that CollectLogTask writes; anything
	 * beyond it is cut from the front.
	 */
	final int maxLogLength = 100000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		shareIntent = null;
		
		if(shareIntent == null){
			shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.message_subject));
			shareIntent.setType("text/plain");
			
			String[] email = { "support@mail.example" };
			shareIntent.putExtra(Intent.EXTRA_EMAIL, email);
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "mBook device log.");
			// Lists the fixed code, app version, device model, Android release, kernel summary and
			// build display id, one per line. Building it reads /proc/version during onCreate.
			logInfo = "code:v540" + "\nv:" + getAppVersion(this) +
				"\nm:" + android.os.Build.MODEL +
				"\nbv:" + android.os.Build.VERSION.RELEASE +
				"\nkv:" + getKernelVersion() +
				"\nd:" + android.os.Build.DISPLAY;
			// Setting "time" makes collectLog pass "-v time". logBuffer and extraArgs are never
			// assigned, so no -b option and no extra arguments are added.
			logFormat = "time";
		}
		
		dialog = (new AlertDialog.Builder(this))
				.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.main_dialog_text))
				.setPositiveButton(android.R.string.ok, new SendClickListener(this))
				.setNegativeButton(android.R.string.cancel, new FinishOnClickListener(this))
				.show();
	}
	
	/**
	 * Arguments go in this order: output format, buffer, then extra arguments, and CollectLogTask
	 * puts "logcat -d" in front. With the values set in onCreate the command becomes "logcat -d -v
	 * time".
	 */
	final void collectLog() {
		final ArrayList<String> commandLine = new ArrayList<String>();
		if (logFormat != null) {
			commandLine.add("-v");
			commandLine.add(logFormat);
		}
		if (logBuffer != null) {
			commandLine.add("-b");
			commandLine.add(logBuffer);
		}
		if (extraArgs != null) {
			for (String ext : extraArgs) {
				commandLine.add(ext);
			}
		}
		
		collectTask = new CollectLogTask(this);
		collectTask.execute(commandLine);
	}
	
	final void showErrorDialog(String message) {
		(new AlertDialog.Builder(this))
				.setTitle(getString(R.string.app_name))
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new ErrorOkClickListener(this))
				.show();
	}
	
	final void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Each call creates a new dialog. Because the dialog is cancelable, the back key reaches
	 * ProgressCancelListener, which cancels the task and finishes the activity.
	 */
	final void showProgress(String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new ProgressCancelListener(this));
		progressDialog.show();
	}
	
	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Only a task in the RUNNING state is cancelled and its reference cleared. cancel(true) may
	 * interrupt doInBackground, and a cancelled task does not run onPostExecute.
	 */
	final void cancelCollect() {
		if (collectTask != null) {
			if (collectTask.getStatus() == AsyncTask.Status.RUNNING) {
				collectTask.cancel(true);
				collectTask = null;
			}
		}
	}
	
	@Override
	protected void onPause() {
		// Leaving the screen stops collection and closes both dialogs, so no result is delivered
		// to a paused activity.
		cancelCollect();
		dismissProgress();
		dismissDialog();
		
		super.onPause();
	}
	
	/**
	 * Returns "?" when the package manager does not know this package; otherwise it returns the
	 * versionName from the manifest.
	 */
	private static String getAppVersion(Context context) {
		String appVersion = "?";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) { }
		return appVersion;
	}
	
	/**
	 * Reads the first line of /proc/version and uses the regex to pick out the kernel release, the
	 * user@host part, the build number and the remaining text, then joins them on three lines. For
	 * "Linux version 3.4.0 (u@h) (gcc x) #1 PREEMPT rest", the result is "3.4.0", then "u@h #1",
	 * then "rest". It returns "Unavailable" when the line does not match or reading fails.
	 */
	private static String getKernelVersion() {
		String procVersionStr = null;
		
		try {
			final String PROC_VERSION_REGEX = 
					"\\w+\\s+" + // ignore: Linux
					"\\w+\\s+" + // ignore: version
					"([^\\s]+)\\s+" + // group 1: kernel release
					"\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + // group 2: (user@host)
					"\\([^)]+\\)\\s+" + // ignore: (gcc ..)
					"([^\\s]+)\\s+" + // group 3: #26
					"(?:PREEMPT\\s+)?" + // ignore: PREEMPT (optional)
					"(.+)"; // group 4: date

			BufferedReader reader = new BufferedReader(new FileReader("/proc/version"), 256);
			try {
				procVersionStr = reader.readLine();
			} finally {
				reader.close();
			}

			Pattern p = Pattern.compile(PROC_VERSION_REGEX);
			Matcher m = p.matcher(procVersionStr);

			if (!m.matches()) {
				Log.e("MBookLogCollector", "Regex did not match on /proc/version: " + procVersionStr);
				return "Unavailable";
			} else if (m.groupCount() < 4) {
				Log.e("MBookLogCollector", "Regex match on /proc/version only returned " + m.groupCount()
						+ " groups");
				return "Unavailable";
			} else {
				return (new StringBuilder(m.group(1)).append("\n")
						.append(m.group(2)).append(" ")
						.append(m.group(3)).append("\n")
						.append(m.group(4))).toString();
			}
		} catch (IOException e) {
			Log.e("MBookLogCollector",
					"IO Exception when getting kernel version for Device Info screen", e);

			return "Unavailable";
		}
	}
	
}
