/*
 * Declares the callback a REST subject invokes with a command code, text and a message.
 */
package net.jallanor.lmm.androidagent.observer;

import android.os.Message;

public interface RestCommandObserver
{
	void restUpdate(short cmd, String value, Message logMsg);
}
