/*
 * Gives the socket one object for both halves of its handshake: RSA key generation, export and
 * encryption through m_rsa, and session AES encryption through m_aes. The AES key travels as one
 * string, key hex followed by IV hex, produced by getAesKey and taken in by setAesKey.
 */
package net.jallanor.anysupport.network.blastsock;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import net.jallanor.anysupport.core.license.StringObfuscationAES;
import net.jallanor.anysupport.network.kms.JniRSA;

public class JallanorCrypto {
	private static final String TAG = "JallanorCrypto";
	private StringObfuscationAES m_aes;
	private JniRSA m_rsa;

	public JallanorCrypto() throws Exception {
		m_aes = new StringObfuscationAES();
		m_rsa = new JniRSA();
	}
	public void RSA_Init() {
		m_rsa.initRSAKey();
	}

	public String GetRSAPublicKey() {
		return m_rsa.getPubkey();
	}

	public String GetRSAPrivateKey() {
		return m_rsa.getPrikey();
	}

	public String RsaDecrypt(String privatekey, String cipherText) {
		// Argument order is swapped on the way down: m_rsa takes the ciphertext first and the key
		// second.
		String plainText = m_rsa.RSADecrypt(cipherText, privatekey);
		return plainText;
	}

	public String RsaEncrypt(String publickey, String plainText) {
		// Same swap here: plaintext first, then the public key.
		String cipherText = m_rsa.RSAEncrypt(plainText, publickey);
		return cipherText;
	}

	public byte[] AesDecrypt(byte[] enc) {
		return m_aes.decrypt(enc);
	}

	public byte[] AesEncrypt(byte[] byteStr) {
		return m_aes.encrypt(byteStr);
	}

	public String getAesKey() throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		String result = m_aes.getHexAesKey() + m_aes.getHexIV();
		return result;
	}
	
	public void setAesKey(String str) {
		m_aes.setAesKeyTotal(str);
	}
	
}
