/*
 * Appends each message as one timestamped line to a log file on external storage, opening,
 * flushing and closing the file on every call.
 */
package pl.caltenex.ebooki.login;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

final class FileLogger implements Logger {

	FileLogger() {
	}

	@Override
	public final void log(String message) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);

		try {
			// The writer is in append mode so earlier lines stay, and an IOException is swallowed
			// so a failed write never reaches the caller.
			BufferedWriter w = new BufferedWriter(new FileWriter(new File(Environment.getExternalStorageDirectory(),
					"mbook_login.log"), true));
			try {
				w.write(df.format(c.getTime()) + ": " + message);
				w.newLine();
				w.flush();
			} finally {
				w.close();
			}
		} catch (IOException e) {
		}
	}

}
