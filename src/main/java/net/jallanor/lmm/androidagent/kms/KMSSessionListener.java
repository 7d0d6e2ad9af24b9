/*
 * Declares a callback that receives a short type code together with an android.os.Message.
 */
package net.jallanor.lmm.androidagent.kms;

import android.os.Message;

public interface KMSSessionListener
{
	//등록된 KMSSessionListener에게 update한다.
	public void updateKMS(short type, Message msg);

}
