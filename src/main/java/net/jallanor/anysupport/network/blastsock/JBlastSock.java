/*
 * Wraps one TCP connection, opened by connecting out, by accepting a single client on a port, or
 * by adopting a given socket, and frames reads and writes over it. Until CryptInit completes a key
 * exchange, all traffic passes raw; after that, writes send AES ciphertext made with the session
 * key held by the crypto helper, and several of them prefix a 4-byte little-endian length.
 * readFully reverses that framing: it reads length-prefixed ciphertext packets, decrypts them,
 * queues the plaintext in a JallanorByteBuffer and hands out exactly the requested byte count.
 * Writers share the output stream and lock on it, so a header and its payload are not split by
 * another thread's packet.
 */
package net.jallanor.anysupport.network.blastsock;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.util.AnySupportLog;

public class JBlastSock {
	private static String TAG = "BlastSock";
	private Socket sock;
	private ServerSocket serverSock;
	private OutputStream os;
	private DataInputStream is;
	/**
	 * Scratch arrays for 4-byte length headers; writeFully, its offset overload and
	 * writeEventFully each fill their own one while holding the os lock.
	 */
	byte[] bufIntTmp=new byte[4];
	byte[] bufIntTmp5=new byte[4];
	byte[] bufIntTmp2=new byte[4];
	byte[] bufIntTmp3=new byte[4];
	/**
	 * Holds decrypted plaintext that readFully has received but not yet handed out, so one request
	 * can span packets and a packet's surplus waits for the next call.
	 */
	private JallanorByteBuffer m_byteBuf = null;
	/**
	 * Size of the input stream buffer and of the plaintext queue, and the largest packet length
	 * readFully accepts.
	 */
	private static final int MAX_SOCKET_SIZE = 8*1024;
	
	private JallanorCrypto crypto = null;
	/**
	 * Set true only when a key exchange completes; it switches most reads and writes to encrypted
	 * handling.
	 */
	private boolean isCrypto;

	/**
	 * Role passed to CryptInit: CREATEAESKEY sends our AES key to a peer that sent an RSA public
	 * key, RECVAESKEY does the reverse, CRYPT leaves the current mode as is, NO_CRYPT turns
	 * encryption off.
	 */
	public static enum CRYPTO_COMMAND {
		BLASTSOCK_CRYPT_CREATEAESKEY,
		BLASTSOCK_CRYPT_RECVAESKEY,
		BLASTSOCK_CRYPT,
		BLASTSOCK_NO_CRYPT,
	}

	/**
	 * Adopts an already-connected socket without changing its options; a null socket returns early
	 * and leaves the streams and queue null, so only isConnected and getPeerIP are usable on it.
	 */
	public JBlastSock(Socket socket) throws Exception
	{
		if(socket==null) return;
		this.crypto = new JallanorCrypto();
		this.sock=socket;
		isCrypto=false;
		is = new DataInputStream(new BufferedInputStream(
				sock.getInputStream(), MAX_SOCKET_SIZE));
		os = sock.getOutputStream();
		m_byteBuf = new JallanorByteBuffer( MAX_SOCKET_SIZE );
	}
	/**
	 * Server side: blocks until one client connects, then closes the listener so the port takes no
	 * further connections.
	 */
	public JBlastSock(int port) throws Exception
	{
		this.crypto = new JallanorCrypto();
		this.isCrypto = false;
		
		serverSock = new ServerSocket(port);
		serverSock.setReuseAddress(true);
		sock = serverSock.accept();
		serverSock.close();
		serverSock = null;
		// Disables Nagle's algorithm so small frames such as length headers leave at once.
		sock.setTcpNoDelay(true);

		is = new DataInputStream(new BufferedInputStream(
				sock.getInputStream(), MAX_SOCKET_SIZE));
		os = sock.getOutputStream();

		m_byteBuf = new JallanorByteBuffer( MAX_SOCKET_SIZE );
	}
	/**
	 * Like the port constructor, but accept gives up after time milliseconds with
	 * SocketTimeoutException; the finally closes the listener whether accept succeeded or timed
	 * out.
	 */
	public JBlastSock(int port, int time) throws Exception
	{
		this.crypto = new JallanorCrypto();
		this.isCrypto = false;
		serverSock = new ServerSocket(port);
		serverSock.setReuseAddress(true);
		// A time of 0 waits forever.
		serverSock.setSoTimeout(time);
		try {
			sock = serverSock.accept();
		} finally {
			serverSock.close();
			serverSock = null;
		}
		sock.setTcpNoDelay(true);

		is = new DataInputStream(new BufferedInputStream(
				sock.getInputStream(), MAX_SOCKET_SIZE));
		os = sock.getOutputStream();

		m_byteBuf = new JallanorByteBuffer( MAX_SOCKET_SIZE );
	}
	/**
	 * Client side with a fixed 3000 ms connect timeout; records the local address as PriIP and
	 * turns on TCP keep-alive.
	 */
	public JBlastSock(String ipaddr, int port) throws Exception
	{
		this.crypto = new JallanorCrypto();
		this.isCrypto = false;
		sock = new Socket();

		InetSocketAddress socketAddress = new InetSocketAddress(ipaddr, port);

		sock.connect(socketAddress, 3000);
		sock.setTcpNoDelay(true);

		is = new DataInputStream(new BufferedInputStream(
				sock.getInputStream(), MAX_SOCKET_SIZE));
		os = sock.getOutputStream();
		PriIP = sock.getLocalAddress().getHostAddress();

		m_byteBuf = new JallanorByteBuffer( MAX_SOCKET_SIZE );
		PriIP = sock.getLocalAddress().getHostAddress();
		sock.setKeepAlive(true);
		

	}
	/**
	 * Like the two-argument client constructor but with a caller-chosen connect timeout and
	 * without keep-alive; call SetKeepAlive afterwards if it is wanted.
	 */
	public JBlastSock(String ipaddr, int port, int time) throws Exception
	{

		this.crypto = new JallanorCrypto();
		this.isCrypto = false;
		sock = new Socket();

		InetSocketAddress socketAddress = new InetSocketAddress(ipaddr, port);

		sock.connect(socketAddress, time);
		sock.setTcpNoDelay(true);
		
		is = new DataInputStream(new BufferedInputStream(
				sock.getInputStream(), MAX_SOCKET_SIZE));
		os = sock.getOutputStream();
		PriIP = sock.getLocalAddress().getHostAddress();

		m_byteBuf = new JallanorByteBuffer( MAX_SOCKET_SIZE );
		PriIP = sock.getLocalAddress().getHostAddress();
	}
	/**
	 * Sets up encryption for this connection according to the given command.
	 * 
	 * @param command
	 * @return
	 */
	public boolean CryptInit(CRYPTO_COMMAND command) {
		AnySupportProperties conf = AnySupportProperties.getInstance();
		AnySupportLog.v(TAG,"CryptInit mUseCrypt" +conf.mUseCrypt);
		// When the global setting disables encryption, no handshake bytes are exchanged and
		// success is returned, so both peers must share this setting or their framing will differ.
		if ( !conf.mUseCrypt ){
			isCrypto = false;
			return true;
		}
		boolean result = false;
		try {
			switch (command) {
			case BLASTSOCK_CRYPT_CREATEAESKEY:
				result = CryptCreateAESKey();
				break;
			case BLASTSOCK_CRYPT_RECVAESKEY:
				result = CryptRecvAESKey();
				break;
			case BLASTSOCK_CRYPT:
				result = true;
				break;
			case BLASTSOCK_NO_CRYPT:
				result = true;
				isCrypto = false;
				break;
			default:
				close();
				break;
			}
		} catch (Exception e) {
			// Any I/O or crypto failure during the exchange closes the socket, and false is
			// returned.
			AnySupportLog.v(TAG,"CryptInit Exception : "+e.toString());
			close();
		}

		return result;
	}

	// Receives the peer's RSA public key and replies with our AES key encrypted under it.
	private boolean CryptCreateAESKey() throws Exception {
		// The peer's public key arrives as exactly 321 bytes of text; readFully blocks until all
		// arrive or throws EOFException if the stream ends first.
		byte[] recvRSAkey = new byte[321];
		is.readFully(recvRSAkey);
		String keystr = new String(recvRSAkey);

		// getAesKey joins the hex key and the hex IV, so the IV travels with the key.
		String encryptAESkeyBase64 = crypto.RsaEncrypt(keystr,
				crypto.getAesKey());

		// The reply is a fixed 257-byte frame of the encoded ciphertext padded with zeros and
		// ending in NUL; CryptRecvAESKey on the other side reads exactly 257 bytes.
		byte[] sendData = new byte[257];
		System.arraycopy(encryptAESkeyBase64.getBytes(), 0, sendData, 0,encryptAESkeyBase64.getBytes().length);
		sendData[256] = '\0';
		os.write(sendData);
		os.flush();
		crypto.setAesKey(crypto.getAesKey());
		// From here on, framed writes encrypt and readFully expects length-prefixed packets.
		isCrypto = true;
		return true;
	}

	// Sends our RSA public key and decrypts the AES key the peer sends back.
	private boolean CryptRecvAESKey() throws Exception {

		byte[] recvAesKey=new byte[257];

		String pubkey;
		// Generates an RSA key pair only when the current public key text is shorter than 320
		// characters; otherwise the existing pair is reused.
		if(crypto.GetRSAPublicKey().length() < 320){
			crypto.RSA_Init();
		}
		// The appended space makes a 320-character key 321 bytes, matching the 321-byte read in
		// CryptCreateAESKey.
		pubkey = crypto.GetRSAPublicKey() + " ";
		{
			os.write(pubkey.getBytes());
			os.flush();
		}

		{
			// Reads the fixed 257-byte reply written by CryptCreateAESKey, trailing NUL included.
			is.readFully(recvAesKey);
			String recvstr = new String(recvAesKey);
			// A reply starting with this prefix is not treated as an encrypted key: the connection
			// is closed and false is returned.
			if(recvstr.startsWith("30819D")) {
				AnySupportLog.e(TAG,"Wrong Aes Key received : "+recvstr);
				close();
				return false;
			}
			String aesKey = crypto.RsaDecrypt(crypto.GetRSAPrivateKey(),
					recvstr);
			// The decrypted text holds both key and IV, in the form built by getAesKey on the
			// sending side.
			crypto.setAesKey(aesKey);
			isCrypto = true;
		}
		return true;
	}

	/**
	 * Closes the listener if it is still open and shuts down and closes the connected socket;
	 * exceptions are only logged, so callers never see a failure from close, and a later call
	 * after a successful one does nothing.
	 */
	public void close() {
		AnySupportLog.i(TAG,"##### close START #####");
		try {
			if (serverSock != null) {
				serverSock.close();
				serverSock = null;
			}
			if (sock != null) {
				sock.shutdownInput();
				sock.shutdownOutput();
				sock.close();
				sock = null;
			}
		} catch (Exception e) {
			AnySupportLog.v(TAG,"close Exception : "+e.toString());
		}

		AnySupportLog.i(TAG,"##### close END #####");

	}
	/**
	 * Header scratch for readFully, which is synchronized, so only one reader fills it at a time.
	 */
	byte[] msgInt=new byte[4];
    private String PriIP;
	/**
	 * Ciphertext scratch for readFully; reallocated only when a packet's length differs from its
	 * current size.
	 */
	byte[] byteArray=new byte[MAX_SOCKET_SIZE];
	/**
	 * Sends buf as is or, in crypt mode, its ciphertext with no length header, so the receiver
	 * must know how many bytes to read.
	 */
	public synchronized void write(byte[] buf) throws IOException {
		if(isCrypto) {
			synchronized(os) {
				byte[] encrypt = crypto.AesEncrypt(buf);
				os.write(encrypt);
				os.flush();
			}
		}
		else {
			os.write(buf);
			os.flush();
		}	
	}
	boolean FLAG_DISCONNECT=false;
	boolean FLAG_DISCONNECT2=false;
	/**
	 * In crypt mode length goes only into the header while all of buf is encrypted and sent; in
	 * plain mode length is ignored and all of buf is written.
	 */
	public synchronized void write(byte[] buf, int length) throws IOException {
		if(isCrypto) {
			byte[] msgLen=new byte[4];
			
			// Example: length 300 (0x012C) gives header bytes 2C 01 00 00.
			int nLen=length;
	
			// little-endian length header
			msgLen[3]=(byte) (nLen >> 24 & 0xff);
			msgLen[2]=(byte) (nLen >> 16 & 0xff);
			msgLen[1]=(byte) (nLen >> 8 & 0xff);
			msgLen[0]=(byte) (nLen & 0xff);
			synchronized(os) {
				os.write(msgLen);
				os.flush();
				os.write(crypto.AesEncrypt(buf));
				os.flush();
			}
		}
		else {
			os.write(buf);
			os.flush();
		}	
	}
	/**
	 * Framed send for readFully: a header carrying buf.length, which readFully reads as the number
	 * of ciphertext bytes to take, then the ciphertext. The method is not synchronized on this;
	 * the os lock alone keeps header and body together.
	 */
	public void writeFully(byte[] buf) throws IOException {
		if(isCrypto) {
			int nLen=buf.length;	
			synchronized(os) {
				// little-endian length header
				bufIntTmp[3]=(byte) (nLen >> 24 & 0xff);
				bufIntTmp[2]=(byte) (nLen >> 16 & 0xff);
				bufIntTmp[1]=(byte) (nLen >> 8 & 0xff);
				bufIntTmp[0]=(byte) (nLen & 0xff);
				os.write(bufIntTmp);
				os.flush();
				os.write(crypto.AesEncrypt(buf));
				os.flush();
			}
		}
		else {
			os.write(buf);
			os.flush();
		}	
	}
	/**
	 * Encrypts only the slice buf[off, off+length) and writes length bytes of the result after the
	 * header; plain mode writes the same slice directly.
	 */
	public void writeFully(byte[] buf,int off, int length) throws IOException {
		if(isCrypto) {
			int nLen=length;	
			synchronized(os) {
				// little-endian length header
				bufIntTmp5[3]=(byte) (nLen >> 24 & 0xff);
				bufIntTmp5[2]=(byte) (nLen >> 16 & 0xff);
				bufIntTmp5[1]=(byte) (nLen >> 8 & 0xff);
				bufIntTmp5[0]=(byte) (nLen & 0xff);
				os.write(bufIntTmp5);
				os.flush();
				byte [] encrypt = crypto.AesEncrypt(Arrays.copyOfRange(buf, off, off + length));
				os.write(encrypt,0,length);
				os.flush();
			}
		}
		else {
			os.write(buf,off,length);
			os.flush();
		}	
	}
	/**
	 * Same framing as writeFully(byte[]), using its own header scratch array.
	 */
	public void writeEventFully(byte[] buf) throws IOException {

		if(isCrypto) {

			int nLen=buf.length;	
			synchronized(os) {
				// little-endian length header
				bufIntTmp2[3]=(byte) (nLen >> 24 & 0xff);
				bufIntTmp2[2]=(byte) (nLen >> 16 & 0xff);
				bufIntTmp2[1]=(byte) (nLen >> 8 & 0xff);
				bufIntTmp2[0]=(byte) (nLen & 0xff);
				os.write(bufIntTmp2);
				os.flush();
				os.write(crypto.AesEncrypt(buf));
				os.flush();
			}
		}
		else {
			os.write(buf);
			os.flush();
		}	
	}
	/**
	 * Always sends exactly 8 bytes starting at off and ignores len; in crypt mode the header is
	 * the constant 8.
	 */
	public void writeKeyFully(byte[] buf,int off,int len) throws IOException {


		if(isCrypto) {

			byte[] bufIntTmpKey=new byte[4];
			bufIntTmpKey[3]=(byte) (0); 
			bufIntTmpKey[2]=(byte) (0); 
			bufIntTmpKey[1]=(byte) (0);
			bufIntTmpKey[0]=(byte) (8);
			// Encrypting before taking the lock keeps ciphering time out of the section other
			// writers wait on.
			byte[] encrypt=crypto.AesEncrypt(Arrays.copyOfRange(buf, off, off + 8));
			synchronized(os) {
				os.write(bufIntTmpKey);
				os.flush();
				os.write(encrypt,0,8);
				os.flush();
			}
		}
		else {
			os.write(buf,off,8);
			os.flush();
		}	
	}
	/**
	 * Sends one byte, encrypted with no header in crypt mode; I/O errors are logged and swallowed,
	 * so callers cannot tell that a send failed.
	 */
	public synchronized void writeByte(byte msg) {
		byte[] buf=new byte[1];
		try {
			
			buf[0] = msg;
			if (isCrypto) {
				synchronized (os) {
					byte[] encrypt = crypto.AesEncrypt(buf);
					os.write(encrypt);
					os.flush();
				}
			} else {
				os.write(buf);
				os.flush();
			}
		} catch (Exception e) {
			AnySupportLog.e(TAG,"writeShort "+e.toString());
		}
	}
	public synchronized void writeShort(short msg) {
		byte[] buf=new byte[2];
		try {
			
			// Low byte first; for example 0x1234 goes out as 34 12.
			buf[0] = (byte) (msg & 0xff);
			buf[1] = (byte) (msg >> 8 & 0xff);
			if (isCrypto) {
				synchronized (os) {
					byte[] encrypt = crypto.AesEncrypt(buf);
					os.write(encrypt);
					os.flush();
				}
			} else {
				os.write(buf);
				os.flush();
			}
		} catch (Exception e) {
			AnySupportLog.e(TAG,"writeShort "+e.toString());
		}
	}
	public short readUnsignedShort() throws IOException {
		// Bytes are combined highest index first, so the value is little-endian; the starting -1
		// is shifted out of the 16 bits kept by the cast after two rounds. Example: received 34 12
		// returns 0x1234.
		short shValue = -1;
		byte[] buf = new byte[2];
		if (isCrypto) {
			is.readFully(buf);
			buf = crypto.AesDecrypt(buf);
			for (int i = 1; i >= 0; i--) {
				shValue = ((short) ((shValue << 8) + (buf[i] & 0xff)));
			}
		} else {
			is.readFully(buf);
			for (int i = buf.length - 1; i >= 0; i--) {
				shValue = ((short) ((shValue << 8) + (buf[i] & 0xff)));
			}
		}
		return shValue;
	}

	/**
	 * In crypt mode the return value is what AesDecrypt returns, which need not be buf itself, so
	 * callers should use the returned array.
	 */
	public byte[] read(byte[] buf) throws IOException {
		if(isCrypto) {
			is.readFully(buf);
			buf = crypto.AesDecrypt(buf);
		} else {
			is.readFully(buf);
		}
		return buf;
		 
	}
	/**
	 * Reads raw bytes into buf without decrypting, whatever the mode.
	 */
	public byte[] readUnCrypt(byte[] buf) throws IOException {
		if(isCrypto) {
			is.readFully(buf);
		} else {
			is.readFully(buf);
		}
		return buf;
		 
	}

	/**
	 * Reads four bytes, decrypted in crypt mode, as a little-endian int; for example 2C 01 00 00
	 * gives 300.
	 */
	public int readInt() throws IOException {
		int value = 0;
		byte[] buf = new byte[4];
		if (isCrypto) {
			is.readFully(buf);
			buf = crypto.AesDecrypt(buf);
			for (int i = 3; i >= 0; i--) {
				value = (value << 8) + (buf[i] & 0xff);
			}
		} else {
			is.readFully(buf);
			for (int i = buf.length - 1; i >= 0; i--) {
				value = (value << 8) + (buf[i] & 0xff);
			}
		}
		return value;
	}
	/**
	 * Plain mode reads exactly buf.length bytes from the stream. Crypt mode reads whole packets
	 * until the queue holds at least buf.length bytes, then dequeues exactly that many; any
	 * surplus stays queued for the next call.
	 */
	public synchronized void readFully(byte[] buf) throws IOException {

		if (!isCrypto) {
			is.readFully(buf);
			AnySupportLog.i(TAG,"is readFully");
			return;
		}
		// Read length-prefixed encrypted packets until enough decrypted data is queued.
		while (buf.length > m_byteBuf.getQueuedSize()) {

			is.readFully(msgInt);
			int msg=0;
	        for(int i=msgInt.length-1;i>=0;i--) {
	        	msg = (msg << 8) + (msgInt[i] & 0xff);
	        }
	        // A zero or negative header, for example one with its top bit set, is taken to mean
	        // the peer has disconnected.
	        if(msg<=0)
	        {
	        	throw new IOException("[ERRO] It's Disconnected with HOST");
	        }
	        // Rejects lengths over 8192 before allocating, so a corrupt header cannot force a
	        // large array; for example a header of 9000 throws.
	        if(msg > MAX_SOCKET_SIZE)
	        {
	        	throw new IOException("[ERRO] Invalid packet length : " + msg);
	        }
	        
	        if(byteArray.length != msg)
			{
	        	byteArray = new byte[msg];
			}
			is.readFully(byteArray,0,msg);
			byte[] destination = crypto.AesDecrypt(byteArray);
			m_byteBuf.EnQueue(destination, msg);
		}

		m_byteBuf.DeQueue(buf, buf.length);
	}

	public void checkBuffer() {
		m_byteBuf.clearBuffer();
	}

	/**
	 * Sends value as 4 bytes, most significant first, encrypted with no header in crypt mode; for
	 * example 300 goes out as 00 00 01 2C.
	 */
	public synchronized void write(int value) throws IOException {
		byte[] buf = new byte[4];

		buf[0] = (byte) (value >> 24 & 0xff);
		buf[1] = (byte) (value >> 16 & 0xff);
		buf[2] = (byte) (value >> 8 & 0xff);
		buf[3] = (byte) (value & 0xff);

		if (isCrypto) {
			synchronized (os) {
				byte[] encrypt = crypto.AesEncrypt(buf);
				os.write(encrypt);
				os.flush();
			}
		} else {
			os.write(buf);
			os.flush();
		}
	}
	/**
	 * Reads one byte and decrypts it in crypt mode; the byte is returned signed.
	 */
	public synchronized byte readUnsignedByte() throws IOException {
		byte [] buf =new byte[1];
		if (isCrypto) {
			is.readFully(buf);
			AnySupportLog.i(TAG,"msg "+buf[0]);
			buf = crypto.AesDecrypt(buf);
		} else {
			is.readFully(buf);
		}
		return buf[0];
	}

	/**
	 * Socket.isConnected stays true after the peer goes away, so this reports only that a
	 * connection was made and close has not cleared sock.
	 */
	public boolean isConnected() {
		if ( sock == null ) return false;
		if ( sock.isConnected() ){
			return true;
		}else
			return false;
	}
	/**
	 * Set only by the two client constructors; null for accepted or adopted sockets.
	 */
	public String getPriIP() {
		return PriIP;
	}
	public String getPeerIP() {
		if(sock==null)
			return "";
		if (!sock.isConnected()) {
			return "";
		}
		InetSocketAddress socketAddress = (InetSocketAddress) sock.getRemoteSocketAddress();
		// For an address with no cached hostname, toString starts with a slash, so stripping it
		// leaves the bare numeric address.
		return socketAddress.getAddress().toString().replace("/", "");
	}

    public String getMACAddr() {
        try {
            NetworkInterface networkI = NetworkInterface.getByInetAddress(sock.getLocalAddress());
            byte[] Mac = networkI.getHardwareAddress();
            StringBuilder sb = new StringBuilder();
            if (Mac != null){
                for (int i = 0; i < Mac.length; i++) {
                    // The %s gets an empty string, so each byte adds two hex digits and a colon;
                    // the trailing colon is removed below.
                    sb.append(String.format("%02X%s:", Mac[i], ""));
                }
                if(sb.length()>0)
                {
                    sb.deleteCharAt(sb.length()-1);
                }
                return sb.toString();
            }
        } catch (SocketException e) {
        }
        return "0.0.0.0";
    }


	/**
	 * Sets the read timeout in milliseconds, 0 meaning forever; a blocked read then throws
	 * SocketTimeoutException, and a failure to set it is only logged.
	 */
	public synchronized void SetTimeout(int time){
		try {
			sock.setSoTimeout(time);
		} catch (Exception e) {
			AnySupportLog.v(TAG,e.toString());
		}
	}
	
	/**
	 * Turns on keep-alive for sockets from the constructors that do not turn it on.
	 */
	public void SetKeepAlive(){
		try{
			
			if ( !sock.getKeepAlive() ){
				sock.setKeepAlive(true);
			}
			
		} catch( Exception e) {
			AnySupportLog.v(TAG,e.toString());
		}
	}
	
}
