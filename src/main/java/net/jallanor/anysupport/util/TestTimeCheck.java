package net.jallanor.anysupport.util;

/**
 * Measures how long a piece of work takes, for the logs: start(), end(), then result() in ms.
 */
public class TestTimeCheck {
	private long mStartTime;
	private long mEndTime;

	public void start() {
		mStartTime = System.currentTimeMillis();
	}

	public void end() {
		mEndTime = System.currentTimeMillis();
	}

	public long result() {
		return mEndTime - mStartTime;
	}
}
