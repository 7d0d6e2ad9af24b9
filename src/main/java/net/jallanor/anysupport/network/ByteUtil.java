/*
 * Static helpers read and write fixed-width primitives at a given offset in a byte array, either
 * big-endian (get/putX) or little-endian (the LittleEndian variants), so packet buffers can be
 * parsed and filled in place. Readers combine masked bytes with shifts, and writers split values
 * with unsigned right shifts. Neither side checks bounds, so an offset too close to the end throws
 * ArrayIndexOutOfBoundsException. Fixed-size string fields are read with a forced terminator and
 * then trimmed, strings are copied in without a terminator, and bitmaps are converted to and from
 * Base64 JPEG text.
 */
package net.jallanor.anysupport.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Byte 배열 유틸리티 함수
 */
public class ByteUtil {

    private ByteUtil() {};

    /**
     * Any nonzero byte reads as true, while putBoolean writes only 1 or 0.
     */
    public static boolean getBoolean(byte[] buffer, int start) {
        return buffer[start] != 0;
    }

    /**
     * Big-endian, so buffer[start] is the high byte. The high byte is left unmasked because its
     * sign bits fall above bit 15, where the char cast drops them; bytes 0xC3,0xA9 give
     * (-61<<8)+0xA9 = -15447, which truncates to 0xC3A9.
     */
    public static char getChar(byte[] buffer, int start) {
        return (char) (((buffer[start + 1] & 0xFF) << 0) +
                ((buffer[start + 0]) << 8));
    }

    /**
     * Same as getChar with the byte order swapped, so buffer[start] is the low byte.
     */
    public static char getCharLittleEndian(byte[] buffer, int start) {
        return (char) (((buffer[start + 0] & 0xFF) << 0) +
                ((buffer[start + 1]) << 8));
    }

    /**
     * The short cast keeps the sign: bytes 0xFF,0xFE give (-1<<8)+0xFE = -2.
     */
    public static short getShort(byte[] buffer, int start) {
        return (short) (((buffer[start + 1] & 0xFF) << 0) +
                ((buffer[start + 0]) << 8));
    }

    public static short getShortLittleEndian(byte[] buffer, int start) {
        return (short) (((buffer[start + 0] & 0xFF) << 0) +
                ((buffer[start + 1]) << 8));
    }

    /**
     * Only the top byte stays signed, so it carries the sign of the result. The three lower bytes
     * are masked to 0..255 so their sign extension cannot spill into higher bits; bytes
     * 0x00,0x00,0x01,0x00 give 256.
     */
    public static int getInt(byte[] buffer, int start) {
        return ((buffer[start + 3] & 0xFF) << 0) +
                ((buffer[start + 2] & 0xFF) << 8) +
                ((buffer[start + 1] & 0xFF) << 16) +
                ((buffer[start + 0]) << 24);
    }

    public static int getIntLittleEndian(byte[] buffer, int start) {
        return ((buffer[start + 0] & 0xFF) << 0) +
                ((buffer[start + 1] & 0xFF) << 8) +
                ((buffer[start + 2] & 0xFF) << 16) +
                ((buffer[start + 3]) << 24);
    }

    /**
     * Assembles the four bytes big-endian into IEEE 754 bits, so 0x3F,0x80,0x00,0x00 reads as
     * 1.0f.
     */
    static float getFloat(byte[] buffer, int start) {
        return Float.intBitsToFloat(
                ((buffer[start + 3] & 0xFF) << 0) +
                        ((buffer[start + 2] & 0xFF) << 8) +
                        ((buffer[start + 1] & 0xFF) << 16) +
                        ((buffer[start + 0]) << 24));
    }

    static float getFloatLittleEndian(byte[] buffer, int start) {
        return Float.intBitsToFloat(
                ((buffer[start + 0] & 0xFF) << 0) +
                        ((buffer[start + 1] & 0xFF) << 8) +
                        ((buffer[start + 2] & 0xFF) << 16) +
                        ((buffer[start + 3]) << 24));
    }

    /**
     * The masks use the long literal 0xFFL so each byte is widened to long before shifting, since
     * an int shift by 32 or more would wrap around. The top byte is cast to long so its sign fills
     * bit 63.
     */
    static long getLong(byte[] buffer, int start) {
        return ((buffer[start + 7] & 0xFFL) << 0) +
                ((buffer[start + 6] & 0xFFL) << 8) +
                ((buffer[start + 5] & 0xFFL) << 16) +
                ((buffer[start + 4] & 0xFFL) << 24) +
                ((buffer[start + 3] & 0xFFL) << 32) +
                ((buffer[start + 2] & 0xFFL) << 40) +
                ((buffer[start + 1] & 0xFFL) << 48) +
                (((long) buffer[start + 0]) << 56);
    }

    static long getLongLittleEndian(byte[] buffer, int start) {
        return ((buffer[start + 0] & 0xFFL) << 0) +
                ((buffer[start + 1] & 0xFFL) << 8) +
                ((buffer[start + 2] & 0xFFL) << 16) +
                ((buffer[start + 3] & 0xFFL) << 24) +
                ((buffer[start + 4] & 0xFFL) << 32) +
                ((buffer[start + 5] & 0xFFL) << 40) +
                ((buffer[start + 6] & 0xFFL) << 48) +
                (((long) buffer[start + 7]) << 56);
    }

    /**
     * Uses the same assembly as getLong, with the result reinterpreted as IEEE 754 double bits.
     */
    public static double getDouble(byte[] buffer, int start) {
        return Double.longBitsToDouble(
                ((buffer[start + 7] & 0xFFL) << 0) +
                        ((buffer[start + 6] & 0xFFL) << 8) +
                        ((buffer[start + 5] & 0xFFL) << 16) +
                        ((buffer[start + 4] & 0xFFL) << 24) +
                        ((buffer[start + 3] & 0xFFL) << 32) +
                        ((buffer[start + 2] & 0xFFL) << 40) +
                        ((buffer[start + 1] & 0xFFL) << 48) +
                        (((long) buffer[start + 0]) << 56));
    }

    public static double getDoubleLittleEndian(byte[] buffer, int start) {
        return Double.longBitsToDouble(
                ((buffer[start + 0] & 0xFFL) << 0) +
                        ((buffer[start + 1] & 0xFFL) << 8) +
                        ((buffer[start + 2] & 0xFFL) << 16) +
                        ((buffer[start + 3] & 0xFFL) << 24) +
                        ((buffer[start + 4] & 0xFFL) << 32) +
                        ((buffer[start + 5] & 0xFFL) << 40) +
                        ((buffer[start + 6] & 0xFFL) << 48) +
                        (((long) buffer[start + 7]) << 56));
    }

    /**
     * Reads a fixed-width field of maxLen bytes decoded with the ksc5601 charset. Zeroing the last
     * byte caps the field, and trim() strips leading and trailing characters up to U+0020, which
     * includes NUL padding, so a 10-byte field holding "abc" and seven zeros yields "abc". maxLen
     * must be at least 1, because 0 makes bytes[-1] throw. An unsupported charset is logged and
     * yields an empty string.
     */
    public static String getString(byte[] buffer, int offset, int maxLen) {
        byte[] bytes = new byte[maxLen];
        System.arraycopy(buffer, offset, bytes, 0, maxLen);
        bytes[maxLen - 1] = 0x00;
        try {
            return new String(bytes, "ksc5601").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same as the three-argument form, but with a charset name chosen by the caller.
     */
    public static String getString(byte[] buffer, int offset, int maxLen, String charset) {
        byte[] bytes = new byte[maxLen];
        System.arraycopy(buffer, offset, bytes, 0, maxLen);
        bytes[maxLen - 1] = 0x00;
        try {
            return new String(bytes, charset).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void putBoolean(byte[] buffer,int start,boolean value){
        buffer[start] = (byte) (value ? 1 : 0);
    }

    /**
     * A single byte has no order, so this matches putBoolean, and putByteLittleEndian likewise
     * matches putByte.
     */
    public static void putBooleanLittleEndian(byte[] buffer,int start,boolean value){
        buffer[start] = (byte) (value ? 1 : 0);
    }

    public static void putByte(byte[] buffer,int start,byte value){
        buffer[start + 0] = value;
    }

    public static void putByteLittleEndian(byte[] buffer,int start,byte value){
        buffer[start + 0] = value;
    }

    /**
     * Writes the high byte at start: >>> 8 followed by the byte cast keeps bits 8..15, so 0xC3A9
     * becomes 0xC3,0xA9, the inverse of getChar.
     */
    public static void putChar(byte[] buffer,int start,char value){
        buffer[start + 1] = (byte)(value >>> 0);
        buffer[start + 0] = (byte)(value >>> 8);
    }

    public static void putCharLittleEndian(byte[] buffer,int start,char value){
        buffer[start + 0] = (byte)(value >>> 0);
        buffer[start + 1] = (byte)(value >>> 8);
    }

    public static void putShort(byte[] buffer,int start,short value){
        buffer[start + 1] = (byte)(value >>> 0);
        buffer[start + 0] = (byte)(value >>> 8);
    }

    public static void putShortLittleEndian(byte[] buffer,int start,short value){
        buffer[start + 0] = (byte)(value >>> 0);
        buffer[start + 1] = (byte)(value >>> 8);
    }

    /**
     * Each shift moves one byte into the low 8 bits, which the cast keeps, so 256 becomes
     * 0x00,0x00,0x01,0x00.
     */
    public static void putInt(byte[] buffer,int start,int value){
        buffer[start + 3] = (byte)(value >>> 0);
        buffer[start + 2] = (byte)(value >>> 8);
        buffer[start + 1] = (byte)(value >>> 16);
        buffer[start + 0] = (byte)(value >>> 24);
    }

    public static void putIntLittleEndian(byte[] buffer,int start,int value){
        buffer[start + 0] = (byte)(value >>> 0);
        buffer[start + 1] = (byte)(value >>> 8);
        buffer[start + 2] = (byte)(value >>> 16);
        buffer[start + 3] = (byte)(value >>> 24);
    }

    /**
     * floatToIntBits collapses every NaN to one canonical pattern, so a NaN payload does not
     * round-trip through getFloat.
     */
    public static void putFloat(byte[] buffer,int start,float value){
        int i = Float.floatToIntBits(value);
        buffer[start + 3] = (byte)(i >>> 0);
        buffer[start + 2] = (byte)(i >>> 8);
        buffer[start + 1] = (byte)(i >>> 16);
        buffer[start + 0] = (byte)(i >>> 24);
    }

    public static void putFloatLittleEndian(byte[] buffer,int start,float value){
        int i = Float.floatToIntBits(value);
        buffer[start + 0] = (byte)(i >>> 0);
        buffer[start + 1] = (byte)(i >>> 8);
        buffer[start + 2] = (byte)(i >>> 16);
        buffer[start + 3] = (byte)(i >>> 24);
    }

    public static void putLong(byte[] buffer,int start,long value){
        buffer[start + 7] = (byte)(value >>> 0);
        buffer[start + 6] = (byte)(value >>> 8);
        buffer[start + 5] = (byte)(value >>> 16);
        buffer[start + 4] = (byte)(value >>> 24);
        buffer[start + 3] = (byte)(value >>> 32);
        buffer[start + 2] = (byte)(value >>> 40);
        buffer[start + 1] = (byte)(value >>> 48);
        buffer[start + 0] = (byte)(value >>> 56);
    }

    public static void putLongLittleEndian(byte[] buffer,int start,long value){
        buffer[start + 0] = (byte)(value >>> 0);
        buffer[start + 1] = (byte)(value >>> 8);
        buffer[start + 2] = (byte)(value >>> 16);
        buffer[start + 3] = (byte)(value >>> 24);
        buffer[start + 4] = (byte)(value >>> 32);
        buffer[start + 5] = (byte)(value >>> 40);
        buffer[start + 6] = (byte)(value >>> 48);
        buffer[start + 7] = (byte)(value >>> 56);
    }

    /**
     * doubleToLongBits canonicalizes NaN in the same way as putFloat.
     */
    public static void putDouble(byte[] buffer,int start,double value){
        long l = Double.doubleToLongBits(value);
        buffer[start + 7] = (byte)(l >>> 0);
        buffer[start + 6] = (byte)(l >>> 8);
        buffer[start + 5] = (byte)(l >>> 16);
        buffer[start + 4] = (byte)(l >>> 24);
        buffer[start + 3] = (byte)(l >>> 32);
        buffer[start + 2] = (byte)(l >>> 40);
        buffer[start + 1] = (byte)(l >>> 48);
        buffer[start + 0] = (byte)(l >>> 56);
    }

    public static void putDoubleLittleEndian(byte[] buffer,int start,double value){
        long l = Double.doubleToLongBits(value);
        buffer[start + 0] = (byte)(l >>> 0);
        buffer[start + 1] = (byte)(l >>> 8);
        buffer[start + 2] = (byte)(l >>> 16);
        buffer[start + 3] = (byte)(l >>> 24);
        buffer[start + 4] = (byte)(l >>> 32);
        buffer[start + 5] = (byte)(l >>> 40);
        buffer[start + 6] = (byte)(l >>> 48);
        buffer[start + 7] = (byte)(l >>> 56);
    }

    /**
     * Encodes with the platform default charset and copies the bytes from start on, with no
     * terminator or padding, so bytes past the string keep their old contents. The buffer must
     * hold them all, or an ArrayIndexOutOfBoundsException stops the copy part way. A null value
     * leaves the buffer untouched. The same array is returned.
     */
    public static byte[] stringCopyToByte(String value,byte[] buffer,int start) {
        if(value != null) {
            byte[] temp = value.getBytes();
            for (int i = 0; i < temp.length; ++i) {
                buffer[i + start] = temp[i];
            }
        }
        return buffer;
    }

    /**
     * Integer division truncates: 2047 gives 1, and anything under 1024 gives 0.
     */
    public static long byteToKilloByte(long size) {
        return (size / 1024);

    }

    /**
     * Compresses to JPEG at quality 30, so any alpha channel is lost and the image is lossy.
     * Base64.DEFAULT inserts line breaks into the output.
     */
    public static String bitmapToString(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Inverse of bitmapToString. Base64.decode throws IllegalArgumentException on malformed text,
     * and BitmapFactory returns null when the bytes are not a decodable image.
     */
    public static Bitmap stringToBitmap(String encodedString) {
        byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        return bitmap;
    }
}
