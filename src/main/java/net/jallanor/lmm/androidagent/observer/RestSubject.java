/*
 * Lets RestCommandObserver instances register and unregister, and notifies them with a code alone,
 * a string or a message.
 */
package net.jallanor.lmm.androidagent.observer;

import android.os.Message;

public interface RestSubject
{
	void notifyRestObservers(short cmd);
	void notifyRestObserversString(short cmd, String value);
	void notifyRestObserversMessage(short cmd, Message logMsg);
	void registerRestObserver(RestCommandObserver observer);
	void removeRestObserver(RestCommandObserver observer);
}
