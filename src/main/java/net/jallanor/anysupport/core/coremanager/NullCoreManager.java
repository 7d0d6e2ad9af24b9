package net.jallanor.anysupport.core.coremanager;

import android.content.Context;

/**
 * Used when the screen may not be captured (SCREEN_CAPTURE_NOT_PERMITTED): nothing is captured or
 * injected, and the session still runs (chat, drawing, file transfer).
 */
public class NullCoreManager extends CoreManager {

	public NullCoreManager(Context context, CoreManagerListener listener) {
		super(context, listener);
	}

	@Override
	public void prepare() {
		// There is nothing to prepare.
		reportPrepareResult(true);
	}
}
