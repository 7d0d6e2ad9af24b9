package net.jallanor.anysupport.core.license;

/**
 * Holds the encrypted Knox licence keys (ELM, KLM, backwards-compatible KLM) that AnySupportUtil
 * decrypts for licence activation. This tree holds no licence key, so each getData is empty and
 * activation is refused.
 */
public class StringObfuscation extends StringObfuscationAES {

	public StringObfuscation() throws Exception {
		super();
	}

	public byte[] getData() {
		return new byte[0];
	}

	public byte[] getData2() {
		return new byte[0];
	}

	public byte[] getData3() {
		return new byte[0];
	}

	public byte[] AesDecrypt(byte[] encrypted) {
		return decrypt(encrypted);
	}
}
