/*
 * Static entry point for login logging; messages go to a no-op logger until enableFileLogging
 * switches to file output.
 */
package pl.caltenex.ebooki.login;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public final class LoginLog {

	private static Logger	logger	= new NoOpLogger();

	public static void enableFileLogging(Context context) {
		File logFile = new File(Environment.getExternalStorageDirectory(), "mbook_login.log");
		// File logging is turned on only when the log file already exists and is writable.
		if (logFile.exists() && logFile.canWrite()) {
			Toast.makeText(context, "log file found", Toast.LENGTH_LONG).show();
			logger = new FileLogger();
		}
	}

	public static void log(String message) {
		logger.log(message);
	}
}
