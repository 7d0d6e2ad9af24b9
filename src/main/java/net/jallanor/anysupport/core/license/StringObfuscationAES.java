/*
 * Holds one symmetric key and one 16-byte IV and uses them to encrypt and decrypt byte arrays. The
 * cipher's algorithm and transformation names are kept as hex fields and turned back into text by
 * StringXORer on each use. The constructor fills in a random key and IV. setAesKeyTotal replaces
 * both from a 64-digit hex string, and getHexAesKey and getHexIV export them, so two parties can
 * share the same values. encrypt and decrypt build a fresh Cipher on every call from the current
 * key and IV, so both sides need the same state for a round trip.
 */
package net.jallanor.anysupport.core.license;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringObfuscationAES {
	class InvalidHeaderException extends Exception {
		private static final long serialVersionUID = 1L;
		public InvalidHeaderException(String strMsg) { super(strMsg); };
	}
	
	class InvalidHashException extends Exception {
		private static final long serialVersionUID = 1L;
		public InvalidHashException(String strMsg) { super(strMsg); };
	}
	
	/**
	 * kgen, skey and raw are read only in the constructor to build the first skeySpec; every later
	 * call uses skeySpec and ivSpec.
	 */
	private KeyGenerator kgen;
	private SecretKey skey;
	private byte[] raw;
	private SecretKeySpec skeySpec;
	
	private IvParameterSpec ivSpec;
	
	/**
	 * Hex strings that xor.decode turns back into the key algorithm name and the cipher
	 * transformation name, with string_XORKEY as the repeating XOR key.
	 */
	private String string_AES = "002f37";
	private String string_AES_CFB_NOPADDING = "002f37492f2d235c2a033b070e17055c26";
	private String string_XORKEY = "Ajdflkasdlkfjsl2";
	
	private StringXORer xor = new StringXORer();
	
	public StringObfuscationAES() throws Exception {
		// Create key and cipher
		kgen = KeyGenerator.getInstance(xor.decode(string_AES, string_XORKEY));
		// A 128-bit key is 16 bytes, the same length that setAesKey parses from 32 hex digits.
		kgen.init(128);
	    // generate a key
		skey = kgen.generateKey();
		raw = skey.getEncoded();
		skeySpec = new SecretKeySpec(raw, xor.decode(string_AES, string_XORKEY));
		// Fails early if the cipher transformation is unavailable
		Cipher.getInstance(xor.decode(string_AES_CFB_NOPADDING, string_XORKEY));
		byte[] iv = new byte[16];
		// The first IV is random, so another party can decrypt this instance's output only after
		// it receives getHexIV together with getHexAesKey.
		new SecureRandom().nextBytes(iv);
	    ivSpec = new IvParameterSpec(iv);
	}
	
	/**
	 * Precondition: at least 64 characters, or substring throws StringIndexOutOfBoundsException;
	 * characters past the 64th are ignored. Feeding in another instance's getHexAesKey() +
	 * getHexIV() gives this one the same key and IV.
	 */
	public void setAesKeyTotal(String hexAesKeyTotal) {
		// First 32 hex digits are the key, the next 32 the IV
		String hexAesKey = hexAesKeyTotal.substring(0, 32);
		String hexIV = hexAesKeyTotal.substring(32, 64);
		setAesKey(hexAesKey);
		setIV(hexIV);
	}
	
	private void setAesKey(String hexAesKey) {
		skeySpec = null;
		// The 16 passed to toBytes is the radix, not a length: two hex digits make one byte, so 32
		// digits give 16 bytes, e.g. "00ff…" starts with 0x00, 0xFF.
		skeySpec = new SecretKeySpec(toBytes(hexAesKey, 16), xor.decode(string_AES, string_XORKEY));
	}
	
	private void setIV(String hexIV) {
		ivSpec = null;
		ivSpec = new IvParameterSpec(toBytes(hexIV, 16));
	}
	
	public String getHexAesKey() {
		// toHexString gives lower case and this upper-cases it; toBytes parses either case, so the
		// value can go back through setAesKeyTotal.
		return toHexString(skeySpec.getEncoded()).toUpperCase();
	}
	
	public String getHexIV() {
		return toHexString(ivSpec.getIV()).toUpperCase();
	}
	
	/**
	 * Returns the ciphertext of plainString under the current skeySpec and ivSpec. If any caught
	 * exception occurs, it prints the stack trace and returns null. Each call starts a new Cipher
	 * at the same IV.
	 */
	public byte[] encrypt(byte[] plainString) { 
		byte[] encrypted = null;
		try{
			 ByteArrayOutputStream realOutputStream = new ByteArrayOutputStream();
			// Instantiate the cipher
			Cipher cipher = Cipher.getInstance(xor.decode(string_AES_CFB_NOPADDING, string_XORKEY));
		    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
		    realOutputStream.write(cipher.doFinal(plainString));
		    encrypted = realOutputStream.toByteArray();
		    realOutputStream.close();
		} catch(IOException e){
			 e.printStackTrace();
		 } catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return encrypted;
	}
	
	/**
	 * Reverses encrypt when skeySpec and ivSpec match those used to encrypt. On a caught exception
	 * it prints the stack trace and returns null.
	 */
	public byte[] decrypt(byte[] encrypted) {
        try{
        	ByteBuffer byteBuffer = ByteBuffer.wrap(encrypted); // 바이트 버퍼 
		
        	byteBuffer.get(encrypted);        
			
			// Instantiate the cipher
			Cipher cipher = Cipher.getInstance(xor.decode(string_AES_CFB_NOPADDING, string_XORKEY));
	        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);			
			return cipher.doFinal(encrypted);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Writes each byte as two lower-case hex digits, high nibble first, with no separator. For
	 * byte 0xAB (−85): (b & 0xf0) >> 4 = 10 gives "a" and b & 0x0f = 11 gives "b", so "ab". Null
	 * gives null and an empty array gives "".
	 */
	public static String toHexString(byte[] a) {
		  if (a == null) {
		    return null;
		  }
		  StringBuffer sb = new StringBuffer();
		  for (byte b : a) {
			sb.append(Integer.toString((b & 0xf0) >> 4, 16));
			sb.append(Integer.toString(b & 0x0f, 16));
		  }
		  return sb.toString();
	}
	
	public static void toBytes(int v, byte[] dst, int offset) {
		for (int i = 0; i < 4; i++) {
			dst[offset + i] = (byte) ((v >> (8 * (7 - i))));
		}
	}

	/**
	 * Cuts str into fixed-width digit groups, 2 per byte for radix 16 and 3 for radix 10 or 8, and
	 * parses each group. For example, "0aff" in radix 16 gives {10, −1}, because 0xff = 255 casts
	 * to byte −1. Null gives null, any other radix throws IllegalArgumentException, and a group
	 * with a non-digit throws NumberFormatException.
	 */
	public static byte[] toBytes(String str, int radix) throws IllegalArgumentException, NumberFormatException {
		if (str == null) {
			return null;
		}
	    if (radix != 16 && radix != 10 && radix != 8) {
	      throw new IllegalArgumentException("For input radix: \"" + radix + "\"");
	    }
	    int divLen = (radix == 16) ? 2 : 3;
	    int len = str.length();
	    if (len % divLen == 1) {
	      throw new IllegalArgumentException("For input string: \"" + str + "\"");
	    }
	    len = len / divLen;
	    byte[] b = new byte[len];
	    for (int i = 0; i < len; i++) {
	      b[i] = (byte) Short.parseShort(str.substring(i * divLen, i * divLen + divLen), radix);
	    }
	    return b;
	}
}
