/*
 * Application entry point: onCreate hands the application context to SystemContext for app-wide
 * setup. An inner runnable clears logcat, then streams timestamped logcat output into
 * log/tylog.log under the app's external files directory.
 */
package com.netease.pangu.tysite;

import android.support.multidex.MultiDexApplication;

import com.netease.pangu.tysite.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class TYApplication extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		SystemContext.applicationInit(getApplicationContext());

	}

	private class LogcatRunnable implements Runnable {

		@Override
		public void run() {
			try {
				// Clearing first makes the file start from this moment instead of older buffered
				// lines.
				String[] cmd = { "logcat", "-c" };
				Runtime.getRuntime().exec(cmd);
				cmd = new String[] { "logcat", "-v", "time", };
				Process process = Runtime.getRuntime().exec(cmd);
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				if (FileUtils.hasExternalStorate()) {
					File file_dir = getExternalFilesDir("log");
					if (file_dir != null && (file_dir.exists() || file_dir.mkdirs())) {
						File file = new File(file_dir, "tylog.log");
						// Append mode keeps output from earlier runs.
						FileOutputStream os = new FileOutputStream(file, true);
						String line = "";
						while ((line = reader.readLine()) != null) {
							os.write((line + "\r\n").getBytes());
							// restart the log file once it reaches 10 MB
							if (file.length() >= 10 * 1024 * 1024) {
								os.close();
								// Reopening without append truncates the file to empty.
								os = new FileOutputStream(file);
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
