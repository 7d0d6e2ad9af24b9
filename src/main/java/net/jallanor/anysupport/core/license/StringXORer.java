/*
 * XORs a string's bytes with a repeating key and converts the result to or from lower-case hex, so
 * decode with the same key undoes encode. Strings become bytes through the platform default
 * charset.
 */
package net.jallanor.anysupport.core.license;

public class StringXORer {
    public String encode(String s, String key) {
        return toHexString(xorWithKey(s.getBytes(), key.getBytes()));
    }

    public String decode(String s, String key) {
        return new String(xorWithKey(toBytes(s, 16), key.getBytes()));
    }

    /**
     * Byte i is XORed with key[i % key.length], so the key repeats: with a 3-byte key, byte 3 uses
     * key[0] again. For example, 'A' (0x41) ^ 'B' (0x42) = 0x03, which encode writes as "03";
     * decoding "03" with key "B" gives 0x41 again. An empty key makes the modulo throw
     * ArithmeticException.
     */
    private byte[] xorWithKey(byte[] a, byte[] key) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ key[i%key.length]);
        }
        return out;
    }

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
