/*
 * Keeps an Android agent logged in to a KMS server over an encrypted JBlastSock connection and
 * turns server packets into listener events. A session thread loops while mIsRunning is set. When
 * it is not connected, it runs connectToServer's fixed handshake and backs off after a failure.
 * When it is connected, it reads one 72-byte packet at a time and dispatches it through
 * handleMessage. The connection and running flags are AtomicBooleans shared between these threads,
 * the public getters and stop(). A separate polling thread, also gated by mIsRunning, collects
 * device data into GlobalStorage and asks the listener to refresh its display.
 */
package net.jallanor.lmm.androidagent.kms;

import android.content.Context;
import android.os.Build;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.network.ByteUtil;
import net.jallanor.anysupport.network.blastsock.JBlastSock;
import net.jallanor.lmm.androidagent.collect.DataCollector;
import net.jallanor.lmm.androidagent.components.SystemInfoManager;
import net.jallanor.lmm.androidagent.data.GlobalStorage;
import net.jallanor.lmm.androidagent.data.LmmProperties;
import net.jallanor.lmm.androidagent.observer.RestCommandObserver;
import net.jallanor.lmm.androidagent.protocol.ProtocolInternal;
import net.jallanor.lmm.androidagent.remote.RemoteAgentConstants;
import net.jallanor.lmm.androidagent.remote.RemoteAgentPreference;
import net.jallanor.lmm.androidagent.remote.RemoteAgentProtocol;
import net.jallanor.lmm.androidagent.util.JallanorUtils;
import net.jallanor.lmm.androidagent.util.LMMLog;
import net.jallanor.lmm.androidagent.util.LmmPreference;

/**
 * Owns the socket and both worker threads. start() and stop() may be called repeatedly, because
 * each start builds a new SessionThread. The RestCommandObserver callback is implemented empty.
 */
public class KMSSession	implements RestCommandObserver
{
	private static final String TAG = "LinkMeMine";

	/**
	 * Result codes of connectToServer. It can also return the raw server codes 272, 231 and 270,
	 * and SessionThread treats any value other than 0 or 1 like a forced-out result and ends.
	 */
	private static final int KMS_FAILURE		= 0;
	private static final int KMS_SUCCESS		= 1;
	private static final int KMS_FORCE_OUT		= 2;

	/**
	 * Added on top of a random 0–119 s in SessionThread. Failures at counts 0 to 10 wait 60 s,
	 * counts 11 to 20 wait 20 minutes (RECONNECT_INTERVAL * 20), and counts above 20 wait 2 hours.
	 */
	private static final int DISCONNECT_INTERVAL = 2 * 60 * 60 * 1000; // 2 시간
    private static final int RECONNECT_INTERVAL  = 60 * 1000; // 60초

	private Context mContext = null;

	private SessionThread mSessionThread;
	private PollingThread mPollingThread;
	private AnySupportProperties mAnySupportProperties;
	private JBlastSock mSocket;
	/**
	 * Set only after every handshake step succeeds, and cleared when readPacket fails. It decides
	 * whether the session thread reads or reconnects, and whether connectToServer's finally block
	 * closes the socket.
	 */
	private AtomicBoolean mIsConnected;
	/**
	 * Gates both the session loop and the polling loop, so stop() ends polling at its next check
	 * as well.
	 */
	private AtomicBoolean mIsRunning;
	private KMSSessionListener mListener;

	/**
	 * Counts consecutive failed connects for the backoff. It is reset after a success or a
	 * forced-out result, and it is not incremented when the backoff sleep is interrupted.
	 */
	private int mLoginFailCount = 0;

	/**
	 * Short and long polling periods in seconds. PollingThread sends long data every
	 * mLongPollingTime / mShortPollingTime short ticks.
	 */
	private int mShortPollingTime = 60;// 폴링주기(sec)
	private int mLongPollingTime = 600;// 폴링주기(sec)

	private RemoteAgentPreference mRemoteAgentPreference;
	private GlobalStorage mGlobalStorage;
	private DataCollector mDataCollector;
	private LmmProperties sLmmProperties;
	/**
	 * Obtained with the device GUID. The login packet reads its token field from this instance,
	 * while the handshake stores the received token through mGlobalStorage.
	 */
	private GlobalStorage sGlobalStorage;
	private LmmPreference lmmPref;

	/**
	 * sendPing increments this and each 790 reply decrements it down to a floor of 0, so it tracks
	 * unanswered pings. Outside callers read and reset it through the accessors below.
	 */
	private int pingPongCount = 0;

	/**
	 * Keeps the application context rather than the caller's context. Both threads are created
	 * here but not started.
	 */
	public KMSSession(Context ctx)
	{
		mContext = ctx.getApplicationContext();

		mRemoteAgentPreference = RemoteAgentPreference.getInstance();
		mAnySupportProperties = AnySupportProperties.getInstance();
		mGlobalStorage = GlobalStorage.getInstance();
		sLmmProperties = LmmProperties.getInstance();

		mSessionThread = new SessionThread();
		mIsConnected = new AtomicBoolean(false);
		mIsRunning = new AtomicBoolean(false);

		mPollingThread = new PollingThread();
		mDataCollector = new DataCollector();
		sGlobalStorage = GlobalStorage.getInstance(mDataCollector.collectGUID());
		lmmPref = new LmmPreference(mContext);
	}

	public void start()
	{
		// A fresh thread is made when none is alive, because a Thread cannot be started twice.
		// mIsRunning is set first so the loop does not exit at once.
		if(mSessionThread == null || mSessionThread.isAlive() == false) 
		{
			mSessionThread = new SessionThread();
			mIsRunning.set(true);
			mSessionThread.start();
		}
	}

	/**
	 * Clears mIsRunning first, then interrupts the thread so a backoff sleep ends. Closing the
	 * socket lets a blocked read end, and the join waits at most 3 s. mSessionThread is always
	 * nulled afterwards, so getRunning() reports false and the next start() builds a new thread.
	 */
	public void stop()
	{
		if(mSessionThread != null && mSessionThread.isAlive() == true) 
		{
			mIsRunning.set(false);
			mSessionThread.interrupt();

			try
			{
				// 아직 연결을 한 번도 만들지 못했으면 소켓이 없다
				if(mSocket != null)
					mSocket.close();
				mSessionThread.join(3000);
			}
			catch(InterruptedException e)
			{
				LMMLog.v(TAG, String.format("[Main] stop Session Thread<error : %s>", e.toString()));
			}
		}
		mSessionThread = null;
		LMMLog.v(TAG, String.format("[Main] stop Session Thread."));
	}

	/**
	 * True only while the flag is set and a live session thread exists. A thread that ended after
	 * a forced-out result reports false even though mIsRunning is still true.
	 */
	public boolean getRunning()
	{
		if(mIsRunning.get() == false || mSessionThread == null || mSessionThread.isAlive() == false)
			return false;

		return true;
	}

	public boolean getConnected()
	{
		return mIsConnected.get();
	}

	public int getPingPongCount(){ return pingPongCount;}
	public void setPingPongCount(int count){pingPongCount = count;}

	public void setListener(KMSSessionListener listener)
	{
		this.mListener = listener;
	}

	public void deleteListener()
	{
		this.mListener = null;
	}

	/**
	 * Logs each event. When no listener is set, the event is dropped and only logged.
	 */
	public void notifyListener(short event)
	{
		if(mListener != null) 
		{
			LMMLog.v(TAG, String.format("[Main] KMS Session notifyListener <Command : %d>", event));
			mListener.updateKMS(event, null);
		}
		else
			LMMLog.v(TAG, String.format("[Main] KMS Session notifyListener failed <Command : %d>", event));
	}

	public void notifyListener(short event, Message msg)
	{
		if(mListener != null)
		{
			mListener.updateKMS(event, msg);
		}
	}

	/**
	 * Runs the whole handshake while holding this object's monitor. Each reply is checked against
	 * one expected command, and any mismatch or exception returns KMS_FAILURE. It returns
	 * KMS_SUCCESS, KMS_FAILURE or one of the raw codes 272, 231 and 270. When isBackground is
	 * true, failure events are not sent to the listener.
	 */
	public int connectToServer(String ipAddr, int port, boolean autoLogin, boolean isBackground)
	{
		synchronized (this)
		{
			try
			{
				mSocket = new JBlastSock(ipAddr, port);
				LMMLog.v(TAG, String.format("[HOST -> KMS] try connecting to server success <IP : %s><Port : %d>", ipAddr, port));
			}
			catch (Exception e)
			{
				LMMLog.v(TAG, String.format("[HOST -> KMS] socket connection fail <IP : %s><Port : %d><Error : %s>", ipAddr, port, e.toString()));
				return KMS_FAILURE;
			}

			LMMLog.v(TAG, String.format("[HOST -> KMS] socket connection success <IP : %s><Port : %d>", ipAddr, port));

			short nCommand;

			try
			{
				mSocket.SetTimeout(60 * 1000);

				if (!mSocket.CryptInit(JBlastSock.CRYPTO_COMMAND.BLASTSOCK_CRYPT_RECVAESKEY))
				{
					LMMLog.v(TAG, "[KMS] crypt Fail");
					if(isBackground == false)
						notifyListener(RemoteAgentProtocol.KMS_FAIL);
					return KMS_FAILURE;
				}
				LMMLog.v(TAG, "[KMS] crypt init ok");

				///////////////////////////////////////////////////////////////////////////////////////////
				// CS START
				///////////////////////////////////////////////////////////////////////////////////////////
				nCommand = (short) 200;
				mSocket.writeShort(nCommand);
				LMMLog.v(TAG, String.format("[HOST -> KMS][NMS_CS_START] send (%d) ok", nCommand));

				nCommand = (short)mSocket.readUnsignedShort();	
				if(201 == nCommand)
				{
					LMMLog.v(TAG, String.format("[HOST <- KMS][NMS_CS_START] recv (%d) ok", nCommand));
				}
				else
				{
					LMMLog.v(TAG, String.format("[HOST <- KMS][NMS_CS_START] invalid (%d) error", nCommand));
					if(isBackground == false)
						notifyListener(RemoteAgentProtocol.KMS_FAIL);
					return KMS_FAILURE;
				}
				///////////////////////////////////////////////////////////////////////////////////////////
				// CS_LOGIN
				///////////////////////////////////////////////////////////////////////////////////////////
				byte[]	pbySendBuf = new byte[233];
				if(autoLogin==true)
					nCommand = (short) 230;
				else
					nCommand = (short) 221;
				short OS_TYPE = RemoteAgentConstants.OS_Android;
				int offset = 0;

				ByteUtil.putShortLittleEndian(pbySendBuf, offset, nCommand);
				offset += 2;
				
				ByteUtil.stringCopyToByte(mRemoteAgentPreference.getLoginId(), pbySendBuf, offset);
				offset += 128;
				
				ByteUtil.stringCopyToByte(mRemoteAgentPreference.getLoginPassword(), pbySendBuf, offset);
				offset += 48;
				
				// 기기별 인증 키( mac 과 유사한 형태 )
				ByteUtil.stringCopyToByte(sGlobalStorage.getGlobalConfigDataAgentToken(), pbySendBuf, offset);
				offset += 31;

				ByteUtil.stringCopyToByte(mRemoteAgentPreference.getAppVersionName(), pbySendBuf, offset);
				offset += 24;
				
				mSocket.write(pbySendBuf);
				if(autoLogin==true)
					LMMLog.v(TAG, String.format("[HOST -> KMS][NMS_CS_AUTO_LOGIN] send (%d) ok", nCommand));
				else
					LMMLog.v(TAG, String.format("[HOST -> KMS][NMS_CS_LOGIN] send (%d) ok", nCommand));

				///////////////////////////////////////////////////////////////////////////////////////////
				// CS_LOGIN_OK reply
				///////////////////////////////////////////////////////////////////////////////////////////
				nCommand = (short)mSocket.readUnsignedShort();
				// Code 272 is returned as is, so SessionThread takes its forced-out branch and
				// stops instead of retrying.
				if(272 == nCommand)
				{
					LMMLog.v(TAG, String.format("[HOST <- KMS][NMS_CS_LOGIN_ERROR_NOT_FOUND] invalid (%d) error", nCommand));
					if(isBackground == false)
						notifyListener((short) 272);
					return nCommand;
				}
				// NMS_CS_LOGIN_OK 
				if( 223  != nCommand )
				{
					LMMLog.v(TAG, String.format("[HOST <- KMS][NMS_CS_LOGIN_OK] invalid (%d) error", nCommand));
					if(isBackground == false)
						notifyListener(nCommand);
					return KMS_FAILURE;
				}
				LMMLog.v(TAG, String.format("[HOST <- KMS][NMS_CS_LOGIN_OK] recv (%d) ok", nCommand));

				///////////////////////////////////////////////////////////////////////////////////////////
				// CS_SERVER_IP_NAME
				///////////////////////////////////////////////////////////////////////////////////////////
				pbySendBuf = new byte[136];

				OS_TYPE			= RemoteAgentConstants.OS_Android;
				String localIp = SystemInfoManager.LocalAddress.getIPAddress(true);
				String strHostname = Build.MODEL;
				String serial = JallanorUtils.getSerial();
				// The hostname is the model plus "_" plus the last four serial characters, added
				// only when the serial is longer than 4, and is then cut to 20 characters.
				// Example: model "SM-A1" with serial "ABCDEFGH1234" gives "SM-A1_1234".
				if(!serial.isEmpty() && serial.length() > 4 ) {
					String suffix = serial.substring(serial.length()-4);

					strHostname += "_";
					strHostname += suffix;
				}

				if(strHostname.length() > 20) {
					strHostname = strHostname.substring(0,20);
				}

				offset = 0;
				ByteUtil.putShortLittleEndian(pbySendBuf, offset, (short) 224);
				offset += 2;
				
				ByteUtil.stringCopyToByte(localIp, pbySendBuf, offset);
				offset += 16;
				
				ByteUtil.stringCopyToByte(strHostname, pbySendBuf, offset);
				offset += 48;
				
				ByteUtil.putShortLittleEndian(pbySendBuf, offset, OS_TYPE);
				offset += 2;
				
				ByteUtil.stringCopyToByte(mRemoteAgentPreference.getDeiceMACAddr(), pbySendBuf, offset);
				offset += 20;
				
				ByteUtil.stringCopyToByte(mRemoteAgentPreference.getDeviceId(), pbySendBuf, offset);
				offset += 48;
				
				mSocket.write(pbySendBuf);
				LMMLog.v(TAG, String.format("[HOST -> KMS][NMS_CS_SERVER_IP_NAME] send (%d) ok [ip : %s][comName : %s][ostype : %d][deviceId : %s][macAddr : %s]", (short) 224, localIp, strHostname, OS_TYPE, mRemoteAgentPreference.getDeviceId(), mRemoteAgentPreference.getDeiceMACAddr()));


				///////////////////////////////////////////////////////////////////////////////////////////
				// NMS_CS_SERVER_NUM reply
				///////////////////////////////////////////////////////////////////////////////////////////
				int serverNum = 0;
				short AP2PServerNum = 0;	// Ap2p Server 없을수도 있으므로 0으로 초기화 한다
				String AP2PServerTitle = "";

				// A two-byte read comes first, then a 52-byte record whose own leading short
				// replaces nCommand. The record holds command 2, server number int 4, AP2P count 2
				// and a 44-byte title.
				nCommand = (short)mSocket.readUnsignedShort();
				pbySendBuf = new byte[52];
				pbySendBuf = mSocket.read(pbySendBuf);
				offset = 0;
				nCommand = ByteUtil.getShortLittleEndian(pbySendBuf, offset);
				offset += 2;
				serverNum = ByteUtil.getIntLittleEndian(pbySendBuf, offset);
				offset += 4;
				AP2PServerNum = ByteUtil.getShortLittleEndian(pbySendBuf, offset);
				offset += 2;
				AP2PServerTitle = ByteUtil.getString(pbySendBuf, offset, 44);

				// On "server full" the client acknowledges with 232 before returning 231, which
				// ends the session thread.
				if( 231 == nCommand)
				{
					LMMLog.v(TAG, String.format("[HOST <- KMS] recv NMS_CS_SERVER_FULL error"));

					nCommand = (short) 232;
					mSocket.writeShort(nCommand);

					if(isBackground == false)
						notifyListener((short) 231);
					return 231;
				}

				// Code 270 is returned without a reply. Like 231 and 272, it stops the session
				// thread.
				if( 270 == nCommand)
				{
					LMMLog.v(TAG, String.format("[HOST <- KMS] recv NMS_CS_LOGIN_AUTH_EXPIRED error"));

					if(isBackground == false)
						notifyListener((short) 270);
					return 270;
				}
				if(235 == nCommand)
				{
					LMMLog.v(TAG, String.format("[HOST <- KMS][NMS_CS_SERVER_NUM] recv (%d) ok<servernum : %d><ap2pnum : %d><titlekey : %s>", nCommand, serverNum, AP2PServerNum, AP2PServerTitle));

					// ap2p server가 있을경우만 목록을 받는다.
					// 없을 경우 설정에 저장된 주소와 포트를 그대로 사용한다
					ArrayList<String> AP2PServerIPArray = new ArrayList<String>();
					pbySendBuf = new byte[72];
					String pAP2PServerIP = mRemoteAgentPreference.getAp2pIp();
					int AP2PServerPort = mRemoteAgentPreference.getAp2pPort();

					// Each list record is 72 bytes: command at offset 0, IP string at 22 (16
					// bytes) and port short at 38. Each entry overwrites the address and port, so
					// the last entry is the one selected. With a count of 0, the stored preference
					// address and port are sent.
					for(int i=0; i < AP2PServerNum; i++)
					{
						pbySendBuf = mSocket.read(pbySendBuf);

						offset = 0;
						nCommand = ByteUtil.getShortLittleEndian(pbySendBuf, offset);
						offset += 22;
						if(241 != nCommand)
						{
							LMMLog.v(TAG, String.format("[HOST <- KMS][NMS_CS_N2N_LIST] invalid (%d) error", nCommand));
							if(isBackground == false)
								notifyListener(RemoteAgentProtocol.KMS_FAIL);
							return KMS_FAILURE;
						}

						pAP2PServerIP = ByteUtil.getString(pbySendBuf, offset, 16);
						offset += 16;
						AP2PServerPort = ByteUtil.getShortLittleEndian(pbySendBuf, offset);
						offset += 2;	
						AP2PServerIPArray.add(pAP2PServerIP);
						LMMLog.v(TAG, String.format("[HOST <- KMS][NMS_CS_N2N_LIST] recv (%d) ok [N2NAddr : %s][N2NPort : %d]", nCommand, pAP2PServerIP, AP2PServerPort));
					}
					mRemoteAgentPreference.setServerNum(serverNum);

					///////////////////////////////////////////////////////////////////////////////////////////
					// NMS_CS_N2N_SELECT
					///////////////////////////////////////////////////////////////////////////////////////////
					pbySendBuf = new byte[72];

					offset = 0;
					ByteUtil.putShortLittleEndian(pbySendBuf, offset, (short) 242);
					offset += 22;
					
					ByteUtil.stringCopyToByte(pAP2PServerIP, pbySendBuf, offset);
					offset += 16;
					
					ByteUtil.putShortLittleEndian(pbySendBuf, offset, (short)AP2PServerPort);
					offset += 2;
					
					mSocket.write(pbySendBuf);
					LMMLog.v(TAG, String.format("[HOST -> KMS][NMS_CS_N2N_SELECT] send (%d) ok [N2NAddr : %s]", (short) 242, pAP2PServerIP));
				}
				else
				{
					// 로그인한 서버에서 해당 클라이언트에 대한 정보가 잘못 되었거나 기타 주어져선 안되는 명령을 클라이언트가 받았을 경우
					LMMLog.v(TAG, String.format("[HOST <- KMS][NMS_CS_LOGIN_OK] invalid (%d) error", nCommand));
					if(isBackground == false)
						notifyListener(nCommand);
					return KMS_FAILURE;
				}				

				///////////////////////////////////////////////////////////////////////////////////////////
				// NMS_CS_OK
				///////////////////////////////////////////////////////////////////////////////////////////
				pbySendBuf = new byte[52];

				pbySendBuf = mSocket.read(pbySendBuf);
				offset=0;
				nCommand = ByteUtil.getShortLittleEndian(pbySendBuf, offset);
				offset += 2;
				
				if(251 != nCommand)
				{
					LMMLog.v(TAG, String.format("[HOST <- KMS] invalid (%d) error", nCommand));
					if(isBackground == false)
						notifyListener(RemoteAgentProtocol.KMS_FAIL);
					return KMS_FAILURE;
				}

				LMMLog.v(TAG, String.format("[HOST <- KMS][NMS_CS_OK] recv (%d) ok", nCommand));
				ByteUtil.getIntLittleEndian(pbySendBuf, offset);
				offset += 4;
				
				AP2PServerNum = ByteUtil.getShortLittleEndian(pbySendBuf, offset);
				offset += 2;
				
				AP2PServerTitle = ByteUtil.getString(pbySendBuf, offset, 44);
				offset += 44;

				String strAgentToken = AP2PServerTitle;
				mGlobalStorage.setGlobalConfigDataAgentToken(strAgentToken);
				lmmPref.put("PREF_LOGIN_TOKEN", strAgentToken);
				LMMLog.d(TAG, "[HOST <- KMS] Agent Token received");

				///////////////////////////////////////////////////////////////////////////////////////////
				// NMS_CS_TCP_KEEP_CONNECTION
				///////////////////////////////////////////////////////////////////////////////////////////
				pbySendBuf = new byte[68];

				offset=0;
				nCommand = (short) 421;
				ByteUtil.putShortLittleEndian(pbySendBuf, offset, nCommand);
				offset += 2;
				
				ByteUtil.putIntLittleEndian(pbySendBuf, offset, serverNum);
				offset += 30;
				
				ByteUtil.stringCopyToByte(localIp, pbySendBuf, offset);
				offset += 16;
				
				ByteUtil.stringCopyToByte(strHostname, pbySendBuf, offset);
				offset += 48;
				
				mSocket.write(pbySendBuf);
				LMMLog.v(TAG, String.format("[HOST -> KMS][NMS_CS_TCP_KEEP_CONNECTION] send (%d) ok", nCommand));

				//set socket_timeout
				mSocket.SetTimeout(0);

				// This is the only place the flag is set after a handshake, so every earlier
				// return leaves it false and the finally block closes the socket.
				mIsConnected.set(true);
			}
			catch (Exception e)
			{
				LMMLog.v(TAG, e.toString());
				if(isBackground == false)
					notifyListener(RemoteAgentProtocol.KMS_FAIL);
				return KMS_FAILURE;
			}
			finally
			{
				// A handshake that did not finish leaves no open connection behind.
				if(mIsConnected.get() == false)
					mSocket.close();
			}
		}
		return KMS_SUCCESS;
	}

	/**
	 * Reads the next 72-byte packet with no timeout, because the timeout is 0 after the handshake.
	 * It then allows 30 s for any follow-up reads or writes the handler makes, and restores 0. On
	 * any exception it marks the session disconnected and closes the socket, so the next loop pass
	 * reconnects. The return value is not used by SessionThread.
	 */
	private boolean readPacket()
	{
		boolean ret = true;
		byte[] pbyRecvBuf = new byte[72];

		try
		{
			pbyRecvBuf = mSocket.read(pbyRecvBuf);
			mSocket.SetTimeout(30*1000);
			handleMessage(pbyRecvBuf);
			mSocket.SetTimeout(0);
		} 
		catch (Exception e)
		{
			mIsConnected.set(false);
			mSocket.close();
			ret = false;
			LMMLog.v(TAG, String.format("[HOST -> KMS] readPacket fail <error : %s>", e.toString()));
		}
		return ret;
	}

	/**
	 * Dispatches on the packet's leading little-endian short. Commands 470 and 914 read a further
	 * record straight from the socket, so that record must follow the triggering packet. Unknown
	 * commands are ignored.
	 */
	protected void handleMessage(byte[] recvBuf) throws IOException
	{
		byte[] pbySendBuf = new byte[68];
		int offset = 0;
		int nCommand = ByteUtil.getShortLittleEndian(recvBuf, offset);
		offset += 2;
		switch (nCommand)
		{
		case 470: // Host에 접속요청이 왔을 경우 허가
			LMMLog.v(TAG, String.format("[HOST <- KMS] KMS_CS_TCP_VIEWER_CONNECT_NAT."));

			// The reply 432 is 68 bytes, holding a short -1 at offset 2 and two zero ints at 4 and
			// 8, with the rest left zero.
			pbySendBuf = new byte[68];
			offset=0;
			nCommand = (short) 432;
			ByteUtil.putShortLittleEndian(pbySendBuf, offset, (short) nCommand);
			offset += 2;
			
			ByteUtil.putShortLittleEndian(pbySendBuf, offset, (short)-1);
			offset += 2;
			
			ByteUtil.putIntLittleEndian(pbySendBuf, offset, 0);
			offset += 4;
			
			ByteUtil.putIntLittleEndian(pbySendBuf, offset, 0);
			offset += 4;
			
			mSocket.write(pbySendBuf);
			LMMLog.v(TAG, String.format("[HOST -> KMS] send (%d) ok", nCommand));

			byte[] pbyRecvBuf2 = new byte[72];
			pbyRecvBuf2 = mSocket.read(pbyRecvBuf2);
			offset=0;
			short productCommand = ByteUtil.getShortLittleEndian(pbyRecvBuf2, 0);
			offset += 2;
			
			// The follow-up 72-byte record decides the outcome. Codes 441–443 are stored as the
			// connection type and raise KMS_REMOTE, while 252 and any other code are only logged.
			if(252 == productCommand)
			{
				LMMLog.v(TAG, String.format("[HOST <- KMS] recv environment checking (%d) error", productCommand));
			}
			else if( 443 == productCommand ||
					441 == productCommand  ||
					442 == productCommand)
			{
				mRemoteAgentPreference.setConnectionType(productCommand);
				LMMLog.v(TAG, String.format("[HOST -> KMS] recv (%d) ok", productCommand));
				notifyListener(RemoteAgentProtocol.KMS_REMOTE);
			}
			else
			{
				LMMLog.v(TAG, String.format("[HOST <- KMS] invalid (%d) error", productCommand));
			}
			break;
		case 914: // 에이전트 제어 요청
			// Command 914 is followed by a 564-byte record: command 2 + title 50 + content 512.
			byte[] pbyRecvBuf = new byte[564];
			pbyRecvBuf = mSocket.read(pbyRecvBuf);
			offset = 0;
			nCommand = ByteUtil.getShortLittleEndian(pbyRecvBuf, 0);
			offset += 2;
			
			LMMLog.v(TAG, String.format("[HOST -> KMS] recv (%d) ok", nCommand));
			if(915 == nCommand)
			{
				String AlertTitle = ByteUtil.getString(pbyRecvBuf, offset, 50);
				offset += 50;
				
				String AlertContent = ByteUtil.getString(pbyRecvBuf, offset, 512);
				offset += 512;
				
				LMMLog.v(TAG, String.format("[HOST -> KMS] recv (%d) <a_msg : %s><c_msg : %s> ok", nCommand, AlertTitle, AlertContent));
				// Agent Restart.......
				if(AlertTitle.contains("AgentRestart")) {
					notifyListener(RemoteAgentProtocol.KMS_AGENT_RESTART);
				} // Agent reboot......
				else if(AlertTitle.contains("Restart")) {
					notifyListener(RemoteAgentProtocol.KMS_REBOOT);
				} // Agent Down..................
				else if(AlertTitle.contains("Power")) {
					notifyListener(RemoteAgentProtocol.KMS_SUTDOWN);
				} // Agent UnInstall (Delete Agent)
				else if(AlertTitle.contains("Delete")) {
					notifyListener(RemoteAgentProtocol.KMS_FORCE_LOGOUT);
				} // Agent Kill
				else if(AlertTitle.contains("Kill")) {
					notifyListener(RemoteAgentProtocol.KMS_KILL);
				} // Agent update...
				else if(AlertTitle.contains("Update")) {
					notifyListener(RemoteAgentProtocol.KMS_AGENT_UPDATE);
				}
			}
			break;
		// Code 790 is the reply to sendPing, and the counter never goes below 0.
		case 790:
			if (pingPongCount > 0)
				pingPongCount--;
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the system reboot binary. Any Throwable is printed and swallowed, so the caller gets no
	 * error.
	 */
	public void rebootDevice() 
	{
		try {
			java.lang.Process proc = Runtime.getRuntime().exec("/system/bin/reboot");
			proc.wait(2000);
		} 
		catch (Throwable e)
		{		
			e.printStackTrace();
		}
	}

	/**
	 * Sends command 451 in a zeroed 68-byte packet on a new thread so the caller is not blocked.
	 * After a failed write it closes the socket but leaves mIsConnected unchanged; readPacket
	 * clears that flag.
	 */
	public void sendCTOSReady() 
	{
		new Thread(new Runnable() {
			@Override
			public void run() 
			{
				LMMLog.v(TAG, String.format("[HOST -> KMS] sendCTOSReady"));
				int offset = 0;
				byte[] packet = new byte[68];
				ByteUtil.putShortLittleEndian(packet, offset, (short) 451);
				offset += 2;
				try
				{
					mSocket.write(packet);
				}
				catch(Exception e)
				{
					LMMLog.v(TAG, String.format("[HOST -> KMS] sendCTOSReady failed (%s) ok", e.toString()));
					mSocket.close();
				}
			}
		}).start();
	}
	
	/**
	 * The counter is raised before the send thread runs, so a ping whose write fails still counts
	 * as unanswered.
	 */
	public void sendPing()
	{
		pingPongCount++;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int offset = 0;
				byte[] packet = new byte[68];
				ByteUtil.putShortLittleEndian(packet, offset, (short) 790);
				offset += 2;
				try
				{
					mSocket.write(packet);
				}
				catch(Exception e)
				{
					LMMLog.v(TAG, String.format("[HOST -> KMS] sendPing failed (%s) ok", e.toString()));
					mSocket.close();
				}
			}
		}).start();
	}

	private class SessionThread extends Thread
	{
		/**
		 * Each pass either reads one packet or tries one connect. Exceptions are logged and the
		 * loop continues until mIsRunning is cleared or a forced-out code arrives.
		 */
		@Override
		public void run() 
		{
			while(mIsRunning.get()) 
			{
				try 
				{
					if(mIsConnected.get() == true) 
					{
						mGlobalStorage.setServerConn(true);
						readPacket();
					}
					else 
					{
						// Auto-login is used when the auto-run request state is set. The connect
						// counts as background when no activity is running, which suppresses
						// failure events inside connectToServer.
						boolean isAutoRun = sLmmProperties.getBeAutoRunRestRequestState();
						boolean isActivityRun = sLmmProperties.getIsActivityRun();
						int ret = connectToServer(mRemoteAgentPreference.getKmsIp(), mRemoteAgentPreference.getKmsPort(),isAutoRun,!isActivityRun);
						if(ret == KMS_FAILURE) 
						{
							try 
							{
								notifyListener(RemoteAgentProtocol.KMS_DISCONNECT);
								mGlobalStorage.setServerConn(false);

								// Example: random 37 and fail count 5 give 37000 + 60000 = 97000
								// ms. With count 15 the delay is 37000 + 1200000 = 1237000 ms. An
								// interrupt from stop() lands in the catch, and continue then
								// re-checks mIsRunning.
								int random = (int)(Math.random() * 120);
								int delay = (random * 1000);
								if(mLoginFailCount > 20) 
								{
									delay += (DISCONNECT_INTERVAL);
								}
								else if(mLoginFailCount > 10)
								{
									delay += (RECONNECT_INTERVAL * 20);
								}
								else 
								{
									delay += RECONNECT_INTERVAL;
								}
								LMMLog.d(TAG, "KMS Reconnect delay : " + delay);										
								sleep(delay);
								mLoginFailCount++;
								continue;
							} 
							catch (Exception e) 
							{
								LMMLog.d(TAG, "KMS Reconnect exception : " + e.toString());	
								continue;	
							}
						}	
						else if(ret == KMS_SUCCESS)
						{
							// The listener event, the server-connected flag and the auto-run state
							// are updated only when a listener is set; otherwise only the fail
							// count is reset.
							mLoginFailCount = 0;
							if(mListener != null) 
							{
								LMMLog.v(TAG, String.format("[Main] KMS Session notifyListener <Command : %d>", RemoteAgentProtocol.KMS_LOGIN_SUCCESS));
								mListener.updateKMS(RemoteAgentProtocol.KMS_LOGIN_SUCCESS, null);
								mGlobalStorage.setServerConn(true);
								sLmmProperties.setBeAutoRunRestRequestStatue(true);
							}
						}
						else 
						{
							// Any other result (272, 231 or 270) is passed to the listener as its
							// raw code. The break ends this thread while mIsRunning stays true, so
							// the polling thread keeps running.
							mLoginFailCount =0;
							if(mListener != null) 
							{
								LMMLog.v(TAG, String.format("[Main] KMS Session notifyListener <Command : KMS_FORCE_OUT>"));
								mListener.updateKMS((short) ret, null);
								mGlobalStorage.setServerConn(false);
								sLmmProperties.setBeAutoRunRestRequestStatue(false);
							}
							// 강제 종료 응답을 받으면 세션 스레드를 끝낸다
							break;
						}
					}
				}
				catch(Exception e) 
				{
					LMMLog.v(TAG, String.format("[Main] KMS SessionThread Exception <%s>", e.getMessage()));
				}
			}
		}
	}

	/**
	 * Any live polling thread is stopped first. A newly built thread is never alive, so a new one
	 * always starts.
	 */
	public void startPollingThread()
	{
		stopPollingThread();
		mPollingThread = new PollingThread();

		if(mPollingThread.isAlive() == false) 
		{
			mPollingThread.start();
		}
	}

	/**
	 * The interrupt wakes the polling sleep, and the resulting InterruptedException ends run
	 * through its catch. The join waits at most 3 s.
	 */
	public void stopPollingThread()
	{
		if(mPollingThread != null && mPollingThread.isAlive() == true)
		{
			mPollingThread.interrupt();
			try
			{
				mPollingThread.join(3000);
			}
			catch(InterruptedException e)
			{
				LMMLog.v(TAG, String.format("[Main] stop Polling Thread<error : %s>", e.toString()));
			}
		}
	}

	private class PollingThread extends Thread 
	{
		@Override
		public void run() 
		{
			LMMLog.v(TAG, "ProcessPollingTask Start....");
			try 
			{
				sendInitPollingData();
				sendShortPollingData();
				sendLongPollingData();

				int longPollinPeriod = getLongPollingPeriod();
				int currentPeriod= 0;

				while (mIsRunning.get()) 
				{
					Thread.sleep(mShortPollingTime * 1000);
					sendShortPollingData();
					currentPeriod++;
					if (currentPeriod >= longPollinPeriod) 
					{
						sendLongPollingData();
						currentPeriod = 0;
					}
				}
			} 
			catch (Exception e) 
			{
				LMMLog.e(TAG, "ProcessPollingTask exception : " + e);
			}
			LMMLog.v(TAG, "ProcessPollingTask End....");
		}
	}

	private void sendInitPollingData() 
	{
		setInitPollingData();
	}

	/**
	 * Only short polling also notifies the listener with MSG_UPDATE_MAIN_DISPLAY. Initial and long
	 * data are just stored.
	 */
	private void sendShortPollingData() 
	{
		setShortPollingData();
		notifyListener(ProtocolInternal.MSG_UPDATE_MAIN_DISPLAY);
	}

	private void sendLongPollingData() 
	{
		setLongPollingData();
	}

	private void setInitPollingData()
	{
		sGlobalStorage.setGlobalInitPollingData(mDataCollector.collectInitPollingData(mContext));
	}

	private void setShortPollingData() 
	{
		sGlobalStorage.setGlobalShortPollingData(mDataCollector.collectShortPollingData(mContext, 0));
	}

	private void setLongPollingData() 
	{
		sGlobalStorage.setGlobalLongPollingData(mDataCollector.collectLongPollingData(mContext));
	}

	/**
	 * Integer division: 600 / 60 gives 10 short ticks per long send.
	 */
	private int getLongPollingPeriod() 
	{
		return mLongPollingTime / mShortPollingTime;
	}

	/**
	 * REST command events are ignored by this session.
	 */
	@Override
	public void restUpdate(short event, String response, Message msg) 
	{
	}

}
