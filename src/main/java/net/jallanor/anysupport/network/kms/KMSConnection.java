/*
 * Runs the host side of a session with a server over a JBlastSock: connectToKMS sends a fixed
 * sequence of little-endian binary messages, each starting with a 2-byte code, checks each reply
 * code and returns one of the result constants. KmsConnectionThread runs it in the background and
 * hands the result to the listener. On success the relay address, connection type and server
 * number go into the shared AnySupportProperties, and a KeepConnectionThread keeps reading server
 * messages and turns them into listener callbacks. The socket field and the connected and cancel
 * flags are shared by these threads, and stop() tears the socket and keep-alive thread down.
 */
package net.jallanor.anysupport.network.kms;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jallanor.anysupport.addoption.SystemInfoManager;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.network.ByteUtil;
import net.jallanor.anysupport.network.blastsock.JBlastSock;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportUtil;

public class KMSConnection {

	private static final String TAG = "AnySupport";
	private AnySupportProperties mAnySupportProperties = null;
	private KeepConnectionThread mKeepConnectionThread = null;
	private KmsConnectionThread  mKmsConnectionThread = null;
	private KMSConnectionListener mListener;
	private JBlastSock mKmsSocket;
	private Context mContext;
	/**
	 * Both flags are AtomicBooleans because the connect thread, the keep-alive thread and callers
	 * of stop() or setConnectCancel use them from different threads.
	 */
	private AtomicBoolean mIsConnected = null;
	private AtomicBoolean mIsConnectCancel = null;
	
	/**
	 * Result codes returned by connectToKMS and passed unchanged to onKmsConnectResult by
	 * KmsConnectionThread.
	 */
	public static final int ConnectionOK                  = 0;
	public static final int InitializationFail            = 1;
	public static final int AuthenticationFail            = 2;
	public static final int ConnectionFail                = 3;
	public static final int AuthenticationPermissionFail  = 4;
	public static final int ServerFull                  = 5;
	public KMSConnection(Context context) {
		mContext = context;
		mAnySupportProperties = AnySupportProperties.getInstance();
		mIsConnected = new AtomicBoolean(false);
		mIsConnectCancel = new AtomicBoolean(false);
		
	}	
	
	public void setListener(KMSConnectionListener listener) {
		mListener = listener;
	}
	
	public boolean getConnected(){
		return mIsConnected.get();
	}
	/**
	 * Only suppresses the listener callback in KmsConnectionThread; it does not abort a handshake
	 * in progress, and nothing here clears the flag again.
	 */
	public void setConnectCancel(){
		mIsConnectCancel.set(true);
	}
	
	public void runKMSConnectThread(int shortkey, boolean isSessionRestore)
	{
		// The fields are assigned before start(), so the new thread sees them; the result arrives
		// later through the listener.
		mKmsConnectionThread = new KmsConnectionThread();
		mKmsConnectionThread.shortkey = shortkey;
		mKmsConnectionThread.isSessionRestore = isSessionRestore;
		mKmsConnectionThread.start();
		
	}

	/**
	 * Synchronized, so callers run the handshake one at a time on the shared socket field. Each
	 * step writes a message led by a little-endian code and expects a specific reply code.
	 * Otherwise it returns ConnectionFail, or AuthenticationFail after login, or ServerFull on
	 * 231. Any exception goes through stop().
	 */
	public synchronized int connectToKMS(int shortkey, boolean isSessionRestore)
	{
		ArrayList<String> n2naddrList = null;
		String n2nAddr = "";
		byte[] rbuffer = null;
		
// KMS 연결.
		AnySupportLog.v(TAG, String.format("[KMS] try connecting to server <IP : %s><Port : %d>", mAnySupportProperties.mKmsIP, mAnySupportProperties.mKmsPort));
        if(!TryKmsConnect(mAnySupportProperties.mKmsIP, mAnySupportProperties.mKmsPort)) {
        	AnySupportLog.v(TAG, String.format("[KMS] failed to connecting to server <IP : %s><Port : %d>", mAnySupportProperties.mKmsIP, mAnySupportProperties.mKmsPort));
        	return InitializationFail;	
        }
        
        AnySupportLog.v(TAG, String.format("[KMS] succeed to connecting to server <IP : %s><Port : %d>", mAnySupportProperties.mKmsIP, mAnySupportProperties.mKmsPort));

        try {
        	// This limit covers only the handshake replies; it is cleared before the open-ended
        	// wait for session messages.
        	mKmsSocket.SetTimeout(60000); // 60초 제한
			 if(!mKmsSocket.CryptInit(JBlastSock.CRYPTO_COMMAND.BLASTSOCK_CRYPT_RECVAESKEY)) {
			 	AnySupportLog.v(TAG, "[KMS] crypt Fail");
			 	stop();
			 	return ConnectionFail;
			 }
			AnySupportLog.v(TAG, "[KMS] crypt init ok");
// 1. NMS_CS_START -> KMS 시작 신호
			mKmsSocket.writeShort((short)200);
			AnySupportLog.v(TAG, String.format("[HOST -> KMS][NMS_CS_START] send (%d) ok", (short)200));

			// 2. NMS_CS_START_OK <- KMS 시작 응답
			short status = mKmsSocket.readUnsignedShort();
			if(201 != status)
			{
				AnySupportLog.v(TAG, String.format("[HOST <- KMS][NMS_CS_START] invalid (%d) error", status));
				return ConnectionFail;
			}
			AnySupportLog.v(TAG, String.format("[HOST <- KMS][NMS_CS_START] recv (%d) ok", status));
// 3. NMS_CS_LOGIN <- 사용자 인증
			//TODO ANYSUPPORT 인증 과정은?
			byte[] sendBlock = new byte[233];
			// 233-byte login block: code 221 at offset 0, two credential strings at offsets 2 and
			// 130, the shortkey's decimal text at 178 (4821 becomes "4821") and version text at
			// 209, with unused bytes left zero.
			ByteUtil.putShortLittleEndian(sendBlock, 0, (short)221);
			ByteUtil.stringCopyToByte("login@vendor.example",sendBlock,2); //TODO 임시
			ByteUtil.stringCopyToByte("PASSWORD_PLACEHOLDER",sendBlock,130); //TODO 임시
			// The access code (shortkey) goes in the token slot; the KMS matches it to the session.
			ByteUtil.stringCopyToByte(String.valueOf(shortkey),sendBlock,178);
			ByteUtil.stringCopyToByte("version",sendBlock,209); //TODO 임시
			mKmsSocket.write(sendBlock);
			
			AnySupportLog.v(TAG, String.format("[HOST -> KMS][NMS_CS_LOGIN] send (%d) ok", (short)221));
// 4. NMS_CS_LOGIN_OK <- 사용자 인증 성공
			status = mKmsSocket.readUnsignedShort();
			if(223 != status)
			{
				AnySupportLog.v(TAG, String.format("[HOST <- KMS][NMS_CS_LOGIN_OK] invalid (%d) error", status));
				return AuthenticationFail;
			}
			AnySupportLog.v(TAG, String.format("[HOST <- KMS][NMS_CS_LOGIN_OK] recv (%d) ok", status));
// 5. NMS_CS_INFO -> 호스트 정보 전송 [devld 등록]
			byte[] rNMS_CS_INFO = new byte[136];
			String ipaddress = SystemInfoManager.LocalAddress.getIPAddress(true);
			String comName = Build.MODEL;
			String serial = AnySupportUtil.getSerial();
			// Appends the serial's last four characters to the model, then caps the name at 20
			// characters: model "ABC-100" with serial "X9Y8Z7W6" gives "ABC-100_Z7W6", while a
			// serial of four or fewer characters adds nothing.
			if(!serial.isEmpty() && serial.length() > 4){
				comName = comName + "_" + serial.substring(serial.length() - 4);
			}
			if(comName.length()>20){
				comName = comName.substring(0,20);
			}
			String deviceMacAddr = "mac_addr";
			
			// 136-byte host info: code 224, IP text at offset 2, host name at 18, the value 4
			// (logged as ostype) at 66, MAC text at 68 and id text at 88.
			ByteUtil.putShortLittleEndian(rNMS_CS_INFO, 0, (short)224);
			ByteUtil.stringCopyToByte(ipaddress,rNMS_CS_INFO,2); //TODO 임시
			ByteUtil.stringCopyToByte(comName,rNMS_CS_INFO,18); //TODO 임시
			ByteUtil.putShortLittleEndian(rNMS_CS_INFO, 66, (short)4);
			ByteUtil.stringCopyToByte(deviceMacAddr,rNMS_CS_INFO,68); //TODO 임시
			ByteUtil.stringCopyToByte("device_id",rNMS_CS_INFO,88); //TODO 임시
			mKmsSocket.write(rNMS_CS_INFO);
			AnySupportLog.v(TAG, String.format("[HOST -> KMS] send (%d) ok [ip : %s][comName : %s][ostype : %d]", (short)224, ipaddress, comName, (short)4));

			// 6. 「NMS_KR_CS_SERVER_NUM」 Server Number 요청
			status = mKmsSocket.readUnsignedShort();
			// The 52-byte reply is exactly a code (2 bytes), a server number int (4), a relay
			// count short (2) and 44 bytes of text from offset 8. The status is taken from this
			// buffer, replacing the short read just before.
			rbuffer = new byte[52]; //enogugh
			rbuffer = mKmsSocket.read(rbuffer);
			status = ByteUtil.getShortLittleEndian(rbuffer, 0);
			int serverNum = ByteUtil.getIntLittleEndian(rbuffer, 2);
			short ap2pNum = ByteUtil.getShortLittleEndian(rbuffer, 6);
			String titleKey = ByteUtil.getString(rbuffer, 8, 44);
            
            // A full server is acknowledged with code 232 before ServerFull is returned.
            if(status == 231){
                AnySupportLog.v(TAG, String.format("[HOST <- KMS] recv NMS_CS_SERVER_FULL error"));
                mKmsSocket.writeShort((short)232);
                return ServerFull;
            }
			
			if(235 != status)
			{
				AnySupportLog.v(TAG, String.format("[HOST <- KMS][NMS_CS_LOGIN_OK] invalid (%d) error", status));
				return ConnectionFail;
			}
			AnySupportLog.v(TAG, String.format("[HOST <- KMS][NMS_CS_SERVER_NUM] recv (%d) ok<servernum : %d><ap2pnum : %d><titlekey : %s>", status, serverNum, ap2pNum, titleKey));

// 7. NMS_KR_CS_N2N_BACKUP_LIST 「NMS_CS_N2N_BACKUP_LIST」 과정
			n2naddrList = new ArrayList<String>();
			rbuffer = new byte[72]; //enogugh
			// Reads ap2pNum 72-byte records of code 241, each with an address at offset 22 (16
			// bytes) and a port at 38. The buffer is reused, so after the loop it and n2nAddr hold
			// the last record; with a count of 0 the loop is skipped, n2nAddr stays empty and the
			// buffer stays all zeros.
			for(int k=0; k< ap2pNum; k++)
			{
				rbuffer = mKmsSocket.read(rbuffer);
				status = ByteUtil.getShortLittleEndian(rbuffer, 0);
				if(241 != status)
				{
					AnySupportLog.v(TAG, String.format("[HOST <- KMS] invalid (%d) error", status));
					return ConnectionFail;
				}
				n2nAddr = ByteUtil.getString(rbuffer, 22, 16);
                int portN2n = ByteUtil.getShortLittleEndian(rbuffer, 38);
                
				n2naddrList.add(n2nAddr);
				AnySupportLog.v(TAG, String.format("[HOST <- KMS] recv (%d) ok [N2NAddr : %s]", status, n2nAddr));
			}
			mAnySupportProperties.mAp2pIP = ByteUtil.getString(rbuffer, 22, 16);
            // Masking turns the signed short into an unsigned port: 50000 is read as -15536, and &
            // 0xffff gives 50000 back.
            mAnySupportProperties.mAp2pPort = ByteUtil.getShortLittleEndian(rbuffer, 38) & 0xffff;

// 8. NMS_KR_CS_N2N_SELECT「NMS_CS_N2N_SELECT」 과정
			byte[] writeNMS_CS_N2N_SELECT = new byte[72];
			ByteUtil.putShortLittleEndian(writeNMS_CS_N2N_SELECT, 0, (short)242);
            
            ByteUtil.stringCopyToByte(n2nAddr, writeNMS_CS_N2N_SELECT, 22); //TODO 임시
			
			mKmsSocket.write(writeNMS_CS_N2N_SELECT);
			AnySupportLog.v(TAG, String.format("[HOST -> KMS] send NMS_CS_N2N_SELECT(%d) ok [N2NAddr : %s]", (short)242, n2nAddr));
			rbuffer = new byte[52]; //enogugh
			rbuffer = mKmsSocket.read(rbuffer);
			status = ByteUtil.getShortLittleEndian(rbuffer, 0);
			if(251 != status)
			{
				AnySupportLog.v(TAG, String.format("[HOST <- KMS] invalid (%d) error", status));
				return ConnectionFail;
			}
			AnySupportLog.v(TAG, String.format("[HOST <- KMS] recv (%d) ok", status));

			// 9. 「NMS_PH_CS_SYSINFO_CPU」
			byte[] dwhostid = new byte[68];
			ByteUtil.putShortLittleEndian(dwhostid, 0, (short)421);
			ByteUtil.putIntLittleEndian(dwhostid, 2, serverNum);
			ByteUtil.stringCopyToByte(ipaddress,dwhostid,32); //TODO 임시
			ByteUtil.stringCopyToByte(comName,dwhostid,48); //TODO 임시
			mKmsSocket.write(dwhostid);
			AnySupportLog.v(TAG, String.format("[HOST -> KMS] send (%d) ok", (short)421));
			// 10. 「NMS_CS_N2N_CONNECT 」Loop
			// 수신 타임아웃 해제
			mKmsSocket.SetTimeout(0);
            byte[] rNMS_CS_N2N = new byte[72];

			status = ByteUtil.getShortLittleEndian(mKmsSocket.read(rNMS_CS_N2N),0);
			// Either 431 or 470 is accepted as the first message after the wait starts;
			// KeepConnection later handles the same two codes.
			if(431 != status && 470 != status)
			{
				AnySupportLog.v(TAG, String.format("[HOST <- KMS] invalid (%d) error", status));
				return ConnectionFail;
			}
			AnySupportLog.v(TAG, String.format("[HOST <- KMS] recv (%d) ok", status));
			
			// Code 432, then -1 at offset 2 (bytes FF FF) and an int 0 at offset 4; KeepConnection
			// answers code 470 with an identical message.
			byte[] sNMS_CS_N2N_CONNECT = new byte[68];
			ByteUtil.putShortLittleEndian(sNMS_CS_N2N_CONNECT, 0, (short)432);
			ByteUtil.putShortLittleEndian(sNMS_CS_N2N_CONNECT, 2, (short)-1);
			ByteUtil.putIntLittleEndian(sNMS_CS_N2N_CONNECT, 4, 0);
			ByteUtil.putIntLittleEndian(sNMS_CS_N2N_CONNECT, 4, 0);
			
			mKmsSocket.write(sNMS_CS_N2N_CONNECT);
			AnySupportLog.v(TAG, String.format("[HOST -> KMS] send (%d) ok", (short)432));
			
			byte[] preNMS_CS_N2N_CONNECT_RET = new byte[72];
			
			preNMS_CS_N2N_CONNECT_RET = mKmsSocket.read(preNMS_CS_N2N_CONNECT_RET);
			status = ByteUtil.getShortLittleEndian(preNMS_CS_N2N_CONNECT_RET,0);
			
			String m_ap2pServerIP = ByteUtil.getString(preNMS_CS_N2N_CONNECT_RET,22,16);
			
			// The reply code itself (441, 442 or 443) becomes mConnectionType, and its address and
			// port replace the values taken from the backup list.
			if(443 != status && 441 != status && 442 != status)
			{
				AnySupportLog.v(TAG, String.format("invalid (%d) error", status));
				return ConnectionFail;
			}
			mAnySupportProperties.mConnectionType = status;
            AnySupportLog.v(TAG, String.format("[HOST <- KMS] mConnectionType(%d)", mAnySupportProperties.mConnectionType));
			mAnySupportProperties.mAp2pIP   = ByteUtil.getString(preNMS_CS_N2N_CONNECT_RET,22,16);
			mAnySupportProperties.mAp2pPort = ByteUtil.getShortLittleEndian(preNMS_CS_N2N_CONNECT_RET,38) & 0xffff;
            
            AnySupportLog.v(TAG, String.format("m_ap2pServerIP (%s) :  m_ap2pServerPort(%d) ok", mAnySupportProperties.mAp2pIP, mAnySupportProperties.mAp2pPort));
			
			AnySupportLog.v(TAG, String.format("[HOST <- KMS] recv (%d) ok", status));
            
            // The keep-alive thread starts before mIsConnected is set; stop() uses that flag to
            // decide whether to send the end message first.
            mKeepConnectionThread = new KeepConnectionThread();
            mKeepConnectionThread.start();
            
            mAnySupportProperties.mServerNum = serverNum;
            mIsConnected.set(true);

        } catch(Exception e) {
			AnySupportLog.v(TAG, e.toString());
			stop();
			return ConnectionFail;
		}
        
        // 8. 정보 저장
        mAnySupportProperties.mAgentName = "관리자";
        mAnySupportProperties.mAgentPhone = "";
        mAnySupportProperties.mConnectedShortKey = shortkey;
        mAnySupportProperties.saveInformation(mContext, AnySupportProperties.SHAREDPREFERENCES_AGENT_NAME, mAnySupportProperties.mAgentName);
        mAnySupportProperties.saveInformation(mContext, AnySupportProperties.SHAREDPREFERENCES_AGENT_PHONE, mAnySupportProperties.mAgentPhone);
        return ConnectionOK;
    }

	/**
	 * Constructing JBlastSock opens the connection and replaces mKmsSocket. Any exception is
	 * logged and reported as false, with the field left unchanged.
	 */
	public synchronized boolean TryKmsConnect(String ip, int port) {
		try
		{
			mKmsSocket = new JBlastSock(ip, port);
			AnySupportLog.v(TAG, String.format("socket connection success (%s:%d)", ip, port));
		}
		catch(Exception e)
		{
			AnySupportLog.v(TAG, String.format("socket connection failed (%s:%d)", ip, port));
			return false;
		}

		return true;
	}

    public void stop() {

    	// Without a completed handshake the socket is just closed; connectToKMS calls stop() only
    	// after TryKmsConnect has set the socket.
    	if(!mIsConnected.get()){
    		mKmsSocket.close();
    	}else{
    		// When connected, the end message is sent on its own thread and join waits at most 3
    		// s, so a stuck write cannot hold stop() longer. The socket is closed afterwards
    		// whether or not that thread finished.
    		Thread connectionThread = new Thread(new Runnable() {
				@Override public void run() {

					sendEndConnection();

				}
			});
    		try
    		{
    			connectionThread.start();
    			connectionThread.join(3000);
    		}catch(InterruptedException e)
    		{
    			AnySupportLog.v(TAG, String.format("[Main] disconnect KMS <error : %s>", e.toString()));
    		}
    		mKmsSocket.close();
    	}
    	// The keep-alive thread is interrupted after the socket is closed and joined for at most 3
    	// s; its catch block also closes the socket and reports onSessionDisconnected.
    	if(mKeepConnectionThread != null && mKeepConnectionThread.isAlive()){
    		mKeepConnectionThread.interrupt();

    		// Thread interrupt
    		try{
    			mKeepConnectionThread.join(3000);
    		}catch(InterruptedException e)
    		{
    			AnySupportLog.v(TAG, String.format("[Main] disconnect KMS <error : %s>", e.toString()));
    		}

    	}
    	// Clearing the field and the flag last leaves the object ready for another TryKmsConnect.
    	mKmsSocket = null;
    	mIsConnected.set(false);
	}

	class KmsConnectionThread extends Thread{
		public int shortkey = 0;
		public boolean isSessionRestore = false;
		public void run() {
			// The result is dropped if setConnectCancel was called at any time before the
			// handshake finished.
			int connectResult = connectToKMS(shortkey, isSessionRestore);
			if(!mIsConnectCancel.get()){
				mListener.onKmsConnectResult(connectResult);
			}
		}
	}
	class KeepConnectionThread extends Thread{
        public void run() {

        	AnySupportLog.v(TAG, "[Main] start KeepConnectionThread");
        	try{
	            // Handles one server message per pass. The interrupt flag is checked only after
	            // KeepConnection returns, so a pending read must finish or fail first.
	            while (true) {
	            	KeepConnection();
	                if (Thread.interrupted()) {
	                    throw new InterruptedException();
	                }
	            }
        	} catch (Exception e) {
                // Any failure, including the interrupt raised above, closes the socket and
                // notifies onSessionDisconnected; exceptions from the listener are ignored so the
                // thread still ends.
                mKmsSocket.close();
                try{
                	mListener.onSessionDisconnected();
                }catch(Exception e2){

                }
                AnySupportLog.v(TAG, String.format("[Main] KMS Keep ConnectionThread <error : %s>", e.toString()));
            }

        	AnySupportLog.v(TAG, "[Main] end KeepConnectionThread");

        }
    }

    /**
     * Reads one 72-byte message and dispatches on its code: 431 is ignored, 470 is answered with
     * code 432 and the reply decides whether a session is offered, 472 reports deletion, and other
     * codes are skipped. Read errors propagate to KeepConnectionThread.
     */
    public void KeepConnection() throws IOException {

     // 1. NMS_CS_N2N_STATUS 또는 NMS_CS_N2N_CHECK 요청
		byte[] recvNMS_CS_N2N_STATUS = new byte[72];

		AnySupportLog.v(TAG, "[Main] recv1 KeepConnection");
		recvNMS_CS_N2N_STATUS = mKmsSocket.read(recvNMS_CS_N2N_STATUS);
		AnySupportLog.v(TAG, "[Main] recv2 KeepConnection");
		short status = ByteUtil.getShortLittleEndian(recvNMS_CS_N2N_STATUS, 0);

		switch(status) {
			case 431:

				break;

			case 470:
				byte[] sendNMS_CS_N2N_STATUS_OK = new byte[68];
				ByteUtil.putShortLittleEndian(sendNMS_CS_N2N_STATUS_OK, 0, (short)432);
				ByteUtil.putShortLittleEndian(sendNMS_CS_N2N_STATUS_OK, 2, (short)-1);
				ByteUtil.putIntLittleEndian(sendNMS_CS_N2N_STATUS_OK, 4, 0);
				ByteUtil.putIntLittleEndian(sendNMS_CS_N2N_STATUS_OK, 4, 0);
				// A failed write is only logged; the following read still runs and decides the
				// outcome.
				try
				{
					mKmsSocket.write(sendNMS_CS_N2N_STATUS_OK);
				}catch(Exception e)
				{
					AnySupportLog.v(TAG, e.toString());
				}
				AnySupportLog.v(TAG, String.format("[HOST -> KMS] send (%d) ok", (short)432));

				byte[] preNMS_CS_N2N_STATUS = new byte[72];

				status = ByteUtil.getShortLittleEndian(mKmsSocket.read(preNMS_CS_N2N_STATUS),0);

				// The same connect codes accepted in connectToKMS (441, 442, 443) mean a session
				// is offered, and other replies are ignored.
				if(443 == status || 441 == status || 442 == status)
				{
					mListener.onSessionInvited();
				}
				break;

			case 472:
				mListener.onSessionDeleted();
				break;
		}
	}

	/**
	 * Sends a 68-byte message carrying only code 802, logs a failed write, then closes the socket;
	 * stop() closes it once more afterwards.
	 */
	public void sendEndConnection() {
	// KMS_CS_END -> KMS 종료

		byte[] sNMS_CS_N2N_CONNECT = new byte[68];
		ByteUtil.putShortLittleEndian(sNMS_CS_N2N_CONNECT, 0, (short)802);
		try {

			mKmsSocket.write(sNMS_CS_N2N_CONNECT);

		} catch (Exception e) {
			AnySupportLog.v(TAG, e.toString());
		}
		mKmsSocket.close();
	}

	/**
	 * Sends a 68-byte message with code 451 and no payload. If the write fails, the socket is
	 * closed but mIsConnected is left unchanged.
	 */
	public void sendCTOSReady() {
		AnySupportLog.v(TAG, String.format("[HOST -> KMS] sendCTOSReady"));
		byte[] sendData = new byte[68];
		ByteUtil.putShortLittleEndian(sendData, 0, (short)451);
		try
		{
			mKmsSocket.write(sendData);
		}catch(Exception e)
		{
			AnySupportLog.v(TAG, String.format("[HOST -> KMS] sendCTOSReady failed (%s) ok", e.toString()));
            mKmsSocket.close();
		}
		
	}
}
