/*
 * Lets SessionCommandObserver instances register and unregister, and notifies them with a code
 * alone or a message.
 */
package net.jallanor.lmm.androidagent.observer;

import android.os.Message;

public interface SessionSubject
{
	void notifySessionObservers(short cmd);
	void notifySessionObserversMessage(short cmd, Message logMsg);
	void registerSessionObserver(SessionCommandObserver observer);
	void removeSessionObserver(SessionCommandObserver observer);
}
