/*
 * Static helpers that read and write primitive values at an offset in a byte array, each in
 * big-endian form with a LittleEndian variant. The class also converts fixed-size strings, byte
 * counts to kilobytes, and bitmaps to and from Base64-encoded PNG. Each getX reads back what the
 * matching putX wrote at the same offset. No method checks bounds, so the array must hold enough
 * bytes after offset or an ArrayIndexOutOfBoundsException is thrown.
 */
package net.jallanor.lmm.androidagent.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class ByteUtil {
    private ByteUtil() {
        // not instantiable
    }

    /**
     * Any non-zero byte reads as true, while putBoolean writes only 1 or 0.
     */
    public static boolean getBoolean(byte[] array, int offset){
        return ((array[offset + 0] == (byte)0 ? false : true));
    }

    public static char getChar(byte b[], int offset){
        // The cast to char keeps the low 16 bits, so sign extension from the high byte is
        // discarded. Bytes 0x12,0x34 give 0x1234.
        return (char)((b[offset+1] & 0x000000FF) | (b[offset+0] << 8));
    }

    public static char getCharLittleEndian(byte b[], int offset){
        // Low byte first, so bytes 0x12,0x34 give 0x3412.
        return (char)((b[offset+0] & 0x000000FF) | (b[offset+1] << 8));
    }

    //byte array -> short
    public static short getShort(byte b[], int offset) {
        // The low byte is masked because Java bytes are signed. Without the mask, 0xFE would
        // extend to 0xFFFFFFFE and overwrite the high byte. Bytes 0xFF,0xFE give 0xFFFE, which is
        // -2 as a short.
        return (short)((b[offset+1] & 0x000000FF) | (b[offset+0] << 8));
    }

    public static short getShortLittleEndian(byte b[], int offset) {
        return (short) ((b[offset+0] & 0x000000FF) | (b[offset+1] << 8));
    }

    //byte array -> integer
    public static int getInt(byte b[], int offset) {
        // Only the top byte skips the mask, because its sign-extended bits shift past bit 31.
        // Bytes 00 00 01 02 give 258, and FF FF FF FE give -2.
        return ((b[offset+3] & 0x000000FF) | (b[offset+2] & 0x000000FF) << 8 | (b[offset+1] & 0x000000FF) << 16 | b[offset+0] << 24);
    }

    public static int getIntLittleEndian(byte b[], int offset) {
        return ((b[offset+0] & 0x000000FF) | (b[offset+1] & 0x000000FF) << 8 | (b[offset+2] & 0x000000FF) << 16 | b[offset+3] << 24);
    }

    //byte array -> float
    static float getFloat(byte b[], int offset) {
        // Rebuilds the IEEE 754 bit pattern in big-endian order, so bytes 3F 80 00 00 give 1.0f.
        int i = (b[offset+3] & 0x000000FF) | (b[offset+2] & 0x000000FF) << 8 | (
                b[offset+1] & 0x000000FF) << 16 | b[offset+0] << 24;

        return Float.intBitsToFloat(i);
    }

    static float getFloatLittleEndian(byte b[], int offset) {
        int i = (b[offset+0] & 0x000000FF) | (b[offset+1] & 0x000000FF) << 8 | (
                b[offset+2] & 0x000000FF) << 16 | b[offset+3] << 24;

        return Float.intBitsToFloat(i);
    }

    //byte array -> long
    static long getLong(byte b[], int offset) {

        // The top byte is widened to long before the shift by 56. An int shift uses only the low
        // five bits of its distance, so 56 would act as 24.
        return ((b[offset+7] & 0xFFL) | (b[offset+6] & 0xFFL) << 8 | (b[offset+5] & 0xFFL) << 16 |
                (b[offset+4] & 0xFFL) << 24 | (b[offset+3] & 0xFFL) << 32 | (b[offset+2]
                & 0xFFL) << 40 | (b[offset+1] & 0xFFL) << 48 | ((long) b[offset+0]) << 56);
    }

    static long getLongLittleEndian(byte b[], int offset) {
        return ((b[offset+0] & 0xFFL) | (b[offset+1] & 0xFFL) << 8 | (b[offset+2] & 0xFFL) << 16
                | (b[offset+3] & 0xFFL) << 24 | (b[offset+4] & 0xFFL) << 32 | (b[offset+5] &
                0xFFL) << 40 | (b[offset+6] & 0xFFL) << 48 | ((long) b[offset+7]) << 56);
    }

    //byte array -> double
    public static double getDouble(byte b[], int offset) {
        // Uses the same assembly as getLong, then reinterprets the bits as a double. 3F F0
        // followed by six zero bytes gives 1.0.
        long l = (b[offset+7] & 0xFFL) | (b[offset+6] & 0xFFL) << 8 | (b[offset+5] & 0xFFL) << 16
                | (b[offset+4] & 0xFFL) << 24 | (b[offset+3] & 0xFFL) << 32 | (b[offset+2] &
                0xFFL) << 40 | (b[offset+1] & 0xFFL) << 48 | ((long) b[offset+0]) << 56;

        return Double.longBitsToDouble(l);
    }

    public static double getDoubleLittleEndian(byte b[], int offset) {
        long l = (b[offset+0] & 0xFFL) | (b[offset+1] & 0xFFL) << 8 | (b[offset+2] & 0xFFL) << 16
                | (b[offset+3] & 0xFFL) << 24 | (b[offset+4] & 0xFFL) << 32 | (b[offset+5] &
                0xFFL) << 40 | (b[offset+6] & 0xFFL) << 48 | ((long) b[offset+7]) << 56;

        return Double.longBitsToDouble(l);
    }

    //Array -> String
    public static String getString(byte[] array, int offset, int size) {
        // Copies exactly size bytes, then forces the last one to 0, so a field of size n yields at
        // most n-1 characters. A size of 0 makes the index -1 and throws.
        byte[] temp = new byte[size];
        System.arraycopy(array, offset, temp, 0, size);
        temp[size-1] = 0;
        try {
            // trim() drops the forced 0 and any other characters at or below space from both ends.
            // If the charset name is unsupported, the trace is printed and an empty string is
            // returned.
            return new String(temp,"ksc5601").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    //boolean -> byte Array
    public static void putBoolean(byte b[], int offset, boolean v) {
        // Writes 1 or 0. The LittleEndian twin is identical, since a single byte has no order.
        b[offset + 0] = v ? (byte) 0x01 : (byte) 0x00;
    }

    public static void putBooleanLittleEndian(byte b[], int offset, boolean v) {
        b[offset + 0] = v ? (byte) 0x01 : (byte) 0x00;
    }

    //byte -> byte Array
    public static void putByte(byte b[], int offset, byte v) {
        b[offset + 0] = v;
    }

    //byte -> byte Array
    public static void putByteLittleEndian(byte b[], int offset, byte v) {
        b[offset + 0] = v;
    }

    //char -> byte Array
    public static void putChar(byte b[], int offset, char v) {
        b[offset + 1] = (byte) (0xFF & (v >>> 0));
        b[offset + 0] = (byte) (0xFF & (v >>> 8));
    }

    //char -> byte Array
    public static void putCharLittleEndian(byte b[], int offset, char v) {
        b[offset + 0] = (byte) (0xFF & (v >>> 0));
        b[offset + 1] = (byte) (0xFF & (v >>> 8));
    }

    //short -> byte Array
    public static void putShort(byte b[], int offset, short v) {
        b[offset + 1] = (byte) (0xFF & (v >>> 0));
        b[offset + 0] = (byte) (0xFF & (v >>> 8));
    }

    //short -> byte Array
    public static void putShortLittleEndian(byte b[], int offset, short v) {
        b[offset + 0] = (byte) (0xFF & (v >>> 0));
        b[offset + 1] = (byte) (0xFF & (v >>> 8));
    }

    //integer -> byte Array
    public static void putInt(byte b[], int offset, int v) {
        // Each shift is truncated to one byte, most significant byte at offset. 258 is stored as
        // 00 00 01 02, matching getInt.
        b[offset + 3] = (byte) (0xFF & (v >>> 0));
        b[offset + 2] = (byte) (0xFF & (v >>> 8));
        b[offset + 1] = (byte) (0xFF & (v >>> 16));
        b[offset + 0] = (byte) (0xFF & (v >>> 24));

    }

    //integer -> byte Array
    public static void putIntLittleEndian(byte b[], int offset, int v) {
        b[offset + 0] = (byte) (0xFF & (v >>> 0));
        b[offset + 1] = (byte) (0xFF & (v >>> 8));
        b[offset + 2] = (byte) (0xFF & (v >>> 16));
        b[offset + 3] = (byte) (0xFF & (v >>> 24));
    }

    //float -> byte Array
    public static void putFloat(byte b[], int offset, float v) {
        // floatToIntBits turns every NaN into one standard pattern, so a NaN's payload bits are
        // not kept.
        int i = Float.floatToIntBits(v);
        b[offset + 3] = (byte) (0xFF & (i >>> 0));
        b[offset + 2] = (byte) (0xFF & (i >>> 8));
        b[offset + 1] = (byte) (0xFF & (i >>> 16));
        b[offset + 0] = (byte) (0xFF & (i >>> 24));
    }

    //float -> byte Array
    public static void putFloatLittleEndian(byte b[], int offset, float v) {
        int i = Float.floatToIntBits(v);
        b[offset + 0] = (byte) (0xFF & (i >>> 0));
        b[offset + 1] = (byte) (0xFF & (i >>> 8));
        b[offset + 2] = (byte) (0xFF & (i >>> 16));
        b[offset + 3] = (byte) (0xFF & (i >>> 24));
    }

    //Long -> byte Array
    public static void putLong(byte b[], int offset, long l) {
        // Eight bytes, most significant at offset, so -2L becomes FF FF FF FF FF FF FF FE.
        b[offset + 7] = (byte) (0xFF & (l >>> 0));
        b[offset + 6] = (byte) (0xFF & (l >>> 8));
        b[offset + 5] = (byte) (0xFF & (l >>> 16));
        b[offset + 4] = (byte) (0xFF & (l >>> 24));
        b[offset + 3] = (byte) (0xFF & (l >>> 32));
        b[offset + 2] = (byte) (0xFF & (l >>> 40));
        b[offset + 1] = (byte) (0xFF & (l >>> 48));
        b[offset + 0] = (byte) (0xFF & (l >>> 56));
    }

    //Long -> byte Array
    public static void putLongLittleEndian(byte b[], int offset, long l) {
        b[offset + 0] = (byte) (0xFF & (l >>> 0));
        b[offset + 1] = (byte) (0xFF & (l >>> 8));
        b[offset + 2] = (byte) (0xFF & (l >>> 16));
        b[offset + 3] = (byte) (0xFF & (l >>> 24));
        b[offset + 4] = (byte) (0xFF & (l >>> 32));
        b[offset + 5] = (byte) (0xFF & (l >>> 40));
        b[offset + 6] = (byte) (0xFF & (l >>> 48));
        b[offset + 7] = (byte) (0xFF & (l >>> 56));
    }


    //double -> byte array
    public static void putDouble(byte b[], int offset, double v){
        // Stores the IEEE 754 bits in putLong's order, so 1.0 becomes 3F F0 00 00 00 00 00 00.
        long l = Double.doubleToLongBits(v);
        b[offset + 7] = (byte) (0xFF & (l >>> 0));
        b[offset + 6] = (byte) (0xFF & (l >>> 8));
        b[offset + 5] = (byte) (0xFF & (l >>> 16));
        b[offset + 4] = (byte) (0xFF & (l >>> 24));
        b[offset + 3] = (byte) (0xFF & (l >>> 32));
        b[offset + 2] = (byte) (0xFF & (l >>> 40));
        b[offset + 1] = (byte) (0xFF & (l >>> 48));
        b[offset + 0] = (byte) (0xFF & (l >>> 56));
    }

    public static void putDoubleLittleEndian(byte b[], int offset, double v){
        long l = Double.doubleToLongBits(v);
        b[offset + 0] = (byte) (0xFF & (l >>> 0));
        b[offset + 1] = (byte) (0xFF & (l >>> 8));
        b[offset + 2] = (byte) (0xFF & (l >>> 16));
        b[offset + 3] = (byte) (0xFF & (l >>> 24));
        b[offset + 4] = (byte) (0xFF & (l >>> 32));
        b[offset + 5] = (byte) (0xFF & (l >>> 40));
        b[offset + 6] = (byte) (0xFF & (l >>> 48));
        b[offset + 7] = (byte) (0xFF & (l >>> 56));
    }

    //String -> Byte Array
    public static byte[] stringCopyToByte(String s, byte[] b, int offset ) {
        if(s != null) {
            // getBytes encodes with the platform default charset. Nothing is written after the
            // copied bytes, so any terminator or padding must already be in b.
            byte[] temp = s.getBytes();
            // If the string is longer than b.length - offset bytes, this throws after b is partly
            // written. A null s leaves b untouched, and the same array is returned in every case
            // that does not throw.
            for (int ii = 0; ii < temp.length; ++ii )
                b[ii + offset] = temp[ii];
        }

        return b;
    }

    /**
     * bytesize to killobyte
     */
    public static long byteToKilloByte(long byteSize){

        // Integer division truncates, so 1536 gives 1 and anything under 1024 gives 0.
        return byteSize/1024;
    }

    /**
     * 비트맵을 Base64로 인코딩된 String으로 변환
     */
    public static String bitmapToString(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks into long output. stringToBitmap decodes with the
        // same flag.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * String to Bitmap
     */
    public static Bitmap stringToBitmap(String encodeString) {
        byte[] encodeByte;
        // Malformed Base64 throws IllegalArgumentException here.
        encodeByte = Base64.decode(encodeString,Base64.DEFAULT);
        Bitmap bitmap;
        // Returns null when the decoded bytes are not an image BitmapFactory can read.
        bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        return bitmap;
    }

}
