package net.jallanor.anysupport.Native;

import android.content.Context;

import java.io.File;

import net.jallanor.anysupport.util.AnySupportLog;

/**
 * Loads a native library at most once per process; both overloads share the done flag.
 */
public class NativeLibLoader {
	private static final String TAG = "AnySupport";

	private static boolean done = false;

	protected static synchronized void load(String libraryName) {
		if (done)
			return;

		try {
			System.loadLibrary(libraryName);
			done = true;
			AnySupportLog.v(TAG, "library is initialized (loadLibrary)");
		} catch (Exception e) {
			throw new IllegalStateException(libraryName + "library is not initialized.");
		}
	}

	/**
	 * This overload first tries ".../lib/lib<name>.so" under the app data directory. For example,
	 * "anysupport" gives ".../lib/libanysupport.so".
	 */
	protected static synchronized void load(Context context, String libraryName) {
		if (done)
			return;

		String wrapperFullPath = context.getFilesDir().getParentFile().getPath() + "/lib/lib" + libraryName + ".so";
		File f = new File(wrapperFullPath);
		if (f.exists()) {
			try {
				System.load(wrapperFullPath);
				done = true;
				AnySupportLog.v(TAG, "library is initialized (load absolute path)");
			} catch (Throwable e) {
				e.printStackTrace();

				try {
					System.loadLibrary(libraryName);
					done = true;
					AnySupportLog.v(TAG, "library is initialized (loadLibrary)");
				} catch (Exception ee) {
					throw new IllegalStateException(libraryName + "library is not initialized.");
				}
			}
		} else {
			try {
				System.loadLibrary(libraryName);
				done = true;
				AnySupportLog.v(TAG, "library is initialized (loadLibrary)");
			} catch (Exception e) {
				throw new IllegalStateException(libraryName + "library is not initialized.");
			}
		}
	}
}
