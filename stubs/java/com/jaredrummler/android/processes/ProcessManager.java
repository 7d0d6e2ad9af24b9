package com.jaredrummler.android.processes;

import android.content.Context;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for com.jaredrummler.android.processes.ProcessManager, which the android-processes
 * 1.1.1 artifact on the class path lacks (it holds AndroidProcesses and the models only).
 *
 * getForegroundApp reads /proc through the library's own AndroidAppProcess model. Of the app
 * processes in the foreground scheduling group, the one the system ranks most important for the
 * user wins: the lowest oom_score_adj that is not negative (the top app has 0; persistent system
 * processes run below 0). Sub-processes ("package:name") are skipped. Returns null when no app
 * process can be seen, as on Android 7 and later where /proc of other apps is hidden.
 */
public class ProcessManager {

	private ProcessManager() {
	}

	public static String getForegroundApp(Context context) {
		File[] entries = new File("/proc").listFiles();
		if (entries == null) {
			return null;
		}
		String foregroundApp = null;
		int lowestAdj = Integer.MAX_VALUE;
		for (File entry : entries) {
			if (!entry.isDirectory()) {
				continue;
			}
			int pid;
			try {
				pid = Integer.parseInt(entry.getName());
			} catch (NumberFormatException e) {
				continue;
			}
			try {
				AndroidAppProcess process = new AndroidAppProcess(pid);
				if (!process.foreground || process.name.contains(":")) {
					continue;
				}
				int adj = process.oom_score_adj();
				if (adj >= 0 && adj < lowestAdj) {
					lowestAdj = adj;
					foregroundApp = process.getPackageName();
				}
			} catch (AndroidAppProcess.NotAndroidAppProcessException e) {
				// not an app process
			} catch (IOException e) {
				// the process ended or its files cannot be read
			}
		}
		return foregroundApp;
	}
}
