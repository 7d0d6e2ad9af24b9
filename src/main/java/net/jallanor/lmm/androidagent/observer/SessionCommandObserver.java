/*
 * Declares the callback a session subject invokes with a command code, text and a message.
 */
package net.jallanor.lmm.androidagent.observer;

import android.os.Message;

public interface SessionCommandObserver
{
	void sessionUpdate(short cmd, String value, Message logMsg);
}
