/*
 * Builds outgoing binary packets in one byte array, sendPacket, which each set...Packet method
 * replaces and getPacket returns. Two layouts are used. One is an 8-byte chat header followed by
 * UTF-16LE text. The other is an 8-byte mobile-extension header from getMobileExtensinHeader,
 * followed by a payload whose byte count that header records. The array is null until a setter
 * runs, and the agent id is stored beside the packet without being written into its bytes. Each
 * setter catches and prints its own exceptions, so a failure leaves either the earlier packet or a
 * newly allocated, partly filled array.
 */
package net.jallanor.anysupport.Native;

import net.jallanor.anysupport.network.ByteUtil;

public class NativePartPacket {
    /**
     * Chat header: a type byte at 0, bytes 1 to 3 that are zero except byte 1 in
     * setChatPacket(String, byte), and an int at offset 4.
     */
    private static final int CHAT_HEADER_SIZE = 8;
    private static final int MOBILE_EXTENSION_HEADER_SIZE = 8;
    private int mAgentId;
    protected byte[] sendPacket;
    /**
     * Sentinel id of -1 that callers can pass to the constructor or setAgentID; nothing in this
     * class treats it specially.
     */
    public static final int TOALLAGENTID = -1;

    /**
     * No packet is built here, so getPacket returns null until one of the setters succeeds.
     */
    public NativePartPacket(int agentid){
        this.sendPacket = null;
        this.mAgentId = agentid;
    }

    public void setAgentID(int agentid){
        this.mAgentId = agentid;
    }
    public int getAgentID(){
        return this.mAgentId;
    }

    /**
     * Returns the stored array itself, so changes by the caller show up here. A later setter
     * assigns a new array and leaves an earlier returned one untouched.
     */
    public byte[] getPacket() {
        return this.sendPacket;
    }

    public void setCutTextPacket(String text) {
        int i = 0;
        try {
            // UTF-16LE gives two bytes per character outside surrogate pairs, so "hi" becomes 4
            // bytes and the packet 12.
            byte[] textBytes = text.getBytes("UTF-16LE");
            int packetlen = CHAT_HEADER_SIZE + textBytes.length;
            this.sendPacket = new byte[packetlen];
            // Byte 0 gets 3 and i moves to 1; the loop then writes zero to bytes 1 through 3,
            // which a new Java array already holds.
            this.sendPacket[i++] = (byte) 3;
            while (i <= 3) {
                this.sendPacket[i] = (byte) 0;
                i++;
            }
            // The length field counts bytes, not characters: "abc" stores 6 here and the array is
            // 14 long.
            ByteUtil.putInt(this.sendPacket, 4, textBytes.length);
            System.arraycopy(textBytes, 0, this.sendPacket, CHAT_HEADER_SIZE, textBytes.length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Payload is one flag byte followed by the text, so the header length is text bytes plus one.
     * For "ab" that is 5, with a 13-byte array.
     */
    public void setProcessInfoPacket(String ProcessInfo, boolean bAll){
        try {
            int i = 0;
            byte[] textBytes = ProcessInfo.getBytes("UTF-16LE");

            this.sendPacket = new byte[MOBILE_EXTENSION_HEADER_SIZE + 1 + textBytes.length];

            System.arraycopy(getMobileExtensinHeader((byte) 7, textBytes.length + 1), 0, this.sendPacket, 0, MOBILE_EXTENSION_HEADER_SIZE);

            // i becomes 1, so the flag lands at offset 8 (header size plus i minus 1) and the text
            // starts at offset 9.
            i++;
            ByteUtil.putByte(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE + (i -1), (byte)(bAll == false ? 0 : 1));

            // With an empty string the packet is just header and flag, 9 bytes.
            if (textBytes.length > 0)
            {
                System.arraycopy(textBytes, 0, this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE + i , textBytes.length);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same layout as setProcessInfoPacket (flag byte, then text) with type byte 14.
     */
    public void setApplicationInfoPacket(String AppInfo, boolean bAll){
        try {
            int i = 0;
            byte[] textBytes = AppInfo.getBytes("UTF-16LE");

            this.sendPacket = new byte[MOBILE_EXTENSION_HEADER_SIZE + 1 + textBytes.length];

            System.arraycopy(getMobileExtensinHeader((byte) 14, textBytes.length + 1), 0, this.sendPacket, 0, MOBILE_EXTENSION_HEADER_SIZE);

            i++;
            ByteUtil.putByte(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE + (i -1), (byte)(bAll == false ? 0 : 1));

            if (textBytes.length > 0)
            {
                System.arraycopy(textBytes, 0, this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE + i , textBytes.length);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Flag-then-text layout with type 16; the flag is 1 when bCompleted is true.
     */
    public void setApplicationStopResultPacket(String AppAtomName, boolean bCompleted){

        try {
            int i = 0;
            byte[] textBytes = AppAtomName.getBytes("UTF-16LE");

            this.sendPacket = new byte[MOBILE_EXTENSION_HEADER_SIZE + 1 + textBytes.length];

            System.arraycopy(getMobileExtensinHeader((byte) 16, textBytes.length + 1), 0, this.sendPacket, 0, MOBILE_EXTENSION_HEADER_SIZE);

            i++;
            ByteUtil.putByte(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE + (i -1), (byte)(bCompleted == false ? 0 : 1));

            if (textBytes.length > 0)
            {
                System.arraycopy(textBytes, 0, this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE + i , textBytes.length);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Flag-then-text layout with type 17; the boolean is written as the flag byte before the
     * LogType text.
     */
    public void setLoglistPacket(String LogType, boolean bCompleted){

        try {
            int i = 0;
            byte[] textBytes = LogType.getBytes("UTF-16LE");

            this.sendPacket = new byte[MOBILE_EXTENSION_HEADER_SIZE + 1 + textBytes.length];

            System.arraycopy(getMobileExtensinHeader((byte) 17, textBytes.length + 1), 0, this.sendPacket, 0, MOBILE_EXTENSION_HEADER_SIZE);

            i++;
            ByteUtil.putByte(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE + (i -1), (byte)(bCompleted == false ? 0 : 1));

            if (textBytes.length > 0)
            {
                System.arraycopy(textBytes, 0, this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE + i , textBytes.length);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends only the code as a 4-byte int payload through the int overload, with type 26.
     */
    public void setSystemMessagePacket(int MessageCode){
        setMobileExtensionPacket((byte) 26, MessageCode);
    }

    /**
     * Payload is a 4-byte code at offset 8, then the text from offset 12, so the header length is
     * text bytes plus 4. An empty text still works, since a zero-length arraycopy copies nothing.
     */
    public void setSystemMessagePacket(int MessageCode, String MessageText){

        try {
            byte[] textBytes = MessageText.getBytes("UTF-16LE");

            this.sendPacket = new byte[MOBILE_EXTENSION_HEADER_SIZE + 4 + textBytes.length];

            System.arraycopy(getMobileExtensinHeader((byte) 26, textBytes.length + 4), 0, this.sendPacket, 0, MOBILE_EXTENSION_HEADER_SIZE);

            ByteUtil.putInt(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE, MessageCode);

            System.arraycopy(textBytes, 0, this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE + 4, textBytes.length);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Flag-then-text layout with type 10; the flag records bSuccess before the ProcessIDs text.
     */
    public void setProcessKillResultPacket(String ProcessIDs, boolean bSuccess){
        try {
            int i = 0;
            byte[] textBytes = ProcessIDs.getBytes("UTF-16LE");

            this.sendPacket = new byte[MOBILE_EXTENSION_HEADER_SIZE + 1 + textBytes.length];

            System.arraycopy(getMobileExtensinHeader((byte) 10, textBytes.length + 1), 0, this.sendPacket, 0, MOBILE_EXTENSION_HEADER_SIZE);

            i++;
            ByteUtil.putByte(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE + (i -1), (byte)(bSuccess == false ? 0 : 1));

            if (textBytes.length > 0)
            {
                System.arraycopy(textBytes, 0, this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE + i , textBytes.length);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Two ints make an 8-byte payload and a 16-byte array: the result at offset 8 and the shortcut
     * number at offset 12.
     */
    public void setToolFavoriteResultPacket(int ToolShortcutSetupResult, int ToolShortcutNumber){
        try {
            this.sendPacket = new byte[MOBILE_EXTENSION_HEADER_SIZE + 4 + 4];

            System.arraycopy(getMobileExtensinHeader((byte) 25, 8), 0, this.sendPacket, 0, MOBILE_EXTENSION_HEADER_SIZE);

            ByteUtil.putInt(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE, ToolShortcutSetupResult);
            ByteUtil.putInt(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE + 4, ToolShortcutNumber);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Only the chat header is sent, with ChatState in the int slot at offset 4 where the text
     * version puts its length.
     */
    public void setChatPacket(int ChatState){
        try {
            this.sendPacket = new byte[CHAT_HEADER_SIZE];
            this.sendPacket[0] = (byte) 15;
            this.sendPacket[1] = (byte) 0;
            this.sendPacket[2] = (byte) 0;
            this.sendPacket[3] = (byte) 0;
            ByteUtil.putInt(this.sendPacket, 4, ChatState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * The caller's type byte goes into byte 1; the int at offset 4 holds the text's byte count, as
     * in setCutTextPacket.
     */
    public void setChatPacket(String text, byte type) {
        try {
            byte[] textBytes = text.getBytes("UTF-16LE");
            int packetlen = CHAT_HEADER_SIZE + textBytes.length;
            this.sendPacket = new byte[packetlen];
            this.sendPacket[0] = (byte) 15;
            this.sendPacket[1] = type;
            this.sendPacket[2] = (byte) 0;
            this.sendPacket[3] = (byte) 0;
            ByteUtil.putInt(this.sendPacket, 4, textBytes.length);

            if (textBytes.length > 0)
            {
                System.arraycopy(textBytes, 0, this.sendPacket, CHAT_HEADER_SIZE, textBytes.length);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Payload is an int mask, one byte holding the low 8 bits of ElementValue, then ValueArray. A
     * 3-byte ValueArray gives PacketLen 8 and a 16-byte array.
     */
    public void setQuickSettingValuePacket(int ValueMask, byte[] ValueArray, int ElementValue){
        try {
            int PacketLen = 5 + ValueArray.length;

            this.sendPacket = new byte[MOBILE_EXTENSION_HEADER_SIZE + PacketLen];

            System.arraycopy(getMobileExtensinHeader((byte) 18, PacketLen), 0, this.sendPacket, 0, MOBILE_EXTENSION_HEADER_SIZE);

            ByteUtil.putInt(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE, ValueMask);
            // The cast keeps only the low 8 bits of ElementValue, so 300 is stored as 44.
            ByteUtil.putByte(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE + 4, (byte)ElementValue);

            System.arraycopy(ValueArray, 0, this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE + 5, ValueArray.length);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Uses type 18 like setQuickSettingValuePacket but with a fixed 9-byte payload: a zero int,
     * the flag byte at 12 and ErrorCode at offsets 13 to 16.
     */
    public void setQuickSettingResultPacket(int ErrorCode, boolean isMasterValueChanged, int ModifiedServerValueMask){
        try {
            this.sendPacket = new byte[MOBILE_EXTENSION_HEADER_SIZE + 9];

            System.arraycopy(getMobileExtensinHeader((byte) 18, 9), 0, this.sendPacket, 0, MOBILE_EXTENSION_HEADER_SIZE);

            ByteUtil.putInt(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE, 0);
            ByteUtil.putByte(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE + 4, (byte)(isMasterValueChanged ? 1 : 0));
            ByteUtil.putInt(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE + 5, ErrorCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Type 10 payload with a short 1 ahead of the path, so the header length is path bytes plus 2.
     */
    public void setM2MSendFilePacket(String FilePath)
    {
        try {
            byte[] textBytes = FilePath.getBytes("UTF-16LE");

            this.sendPacket = new byte[MOBILE_EXTENSION_HEADER_SIZE + 2 + textBytes.length];

            System.arraycopy(getMobileExtensinHeader((byte) 10, textBytes.length + 2), 0, this.sendPacket, 0, MOBILE_EXTENSION_HEADER_SIZE);

            ByteUtil.putShort(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE, (short)1);

            if (textBytes.length > 0)
            {
                System.arraycopy(textBytes, 0, this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE + 2, textBytes.length);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The header length equals the text's byte count exactly; an empty string yields a header-only
     * 8-byte packet.
     */
    public void setMobileExtensionPacket(byte PacketType,String ValueString) {
        try {
            byte[] textBytes = ValueString.getBytes("UTF-16LE");
            this.sendPacket = new byte[MOBILE_EXTENSION_HEADER_SIZE + textBytes.length];

            System.arraycopy(getMobileExtensinHeader(PacketType, textBytes.length), 0, this.sendPacket, 0, MOBILE_EXTENSION_HEADER_SIZE);

            if (textBytes.length > 0) {
                System.arraycopy(textBytes, 0, this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE, textBytes.length);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies ValueArray as the whole payload. A null array throws at .length before sendPacket is
     * replaced, so the earlier packet stays.
     */
    public void setMobileExtensionPacket(byte PacketType, byte[] ValueArray) {
        try {
            this.sendPacket = new byte[MOBILE_EXTENSION_HEADER_SIZE + ValueArray.length];

            System.arraycopy(getMobileExtensinHeader(PacketType, ValueArray.length), 0, this.sendPacket, 0, MOBILE_EXTENSION_HEADER_SIZE);

            if (ValueArray.length > 0) {
                System.arraycopy(ValueArray, 0, this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE, ValueArray.length);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One raw byte payload, so the array is 9 bytes and the header length is 1.
     */
    public void setMobileExtensionPacket(byte PacketType, byte ByteValue) {
        try {
            this.sendPacket = new byte[MOBILE_EXTENSION_HEADER_SIZE + 1];

            System.arraycopy(getMobileExtensinHeader(PacketType, 1), 0, this.sendPacket, 0, MOBILE_EXTENSION_HEADER_SIZE);

            ByteUtil.putByte(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE, ByteValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The boolean is sent as one byte, 1 for true and 0 for false.
     */
    public void setMobileExtensionPacket(byte PacketType, boolean BooleanValue) {
        try {
            this.sendPacket = new byte[MOBILE_EXTENSION_HEADER_SIZE + 1];

            System.arraycopy(getMobileExtensinHeader(PacketType, 1), 0, this.sendPacket, 0, MOBILE_EXTENSION_HEADER_SIZE);

            ByteUtil.putByte(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE, (byte)(BooleanValue == false ? 0 : 1));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A 2-byte payload at offset 8, giving a 10-byte array.
     */
    public void setMobileExtensionPacket(byte PacketType, short ShortValue) {
        try {
            this.sendPacket = new byte[MOBILE_EXTENSION_HEADER_SIZE + 2];

            System.arraycopy(getMobileExtensinHeader(PacketType, 2), 0, this.sendPacket, 0, MOBILE_EXTENSION_HEADER_SIZE);

            ByteUtil.putShort(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE, ShortValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A 4-byte payload at offset 8; setSystemMessagePacket(int) builds through this overload.
     */
    public void setMobileExtensionPacket(byte PacketType, int IntValue) {
        try {
            this.sendPacket = new byte[MOBILE_EXTENSION_HEADER_SIZE + 4];

            System.arraycopy(getMobileExtensinHeader(PacketType, 4), 0, this.sendPacket, 0, MOBILE_EXTENSION_HEADER_SIZE);

            ByteUtil.putInt(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE, IntValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * HighValue goes at offset 8 and LowValue at offset 12, giving an 8-byte payload and a 16-byte
     * array.
     */
    public void setMobileExtensionPacket(byte PacketType, int HighValue, int LowValue) {
        try {
            this.sendPacket = new byte[MOBILE_EXTENSION_HEADER_SIZE + 8];

            System.arraycopy(getMobileExtensinHeader(PacketType, 8), 0, this.sendPacket, 0, MOBILE_EXTENSION_HEADER_SIZE);

            ByteUtil.putInt(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE, HighValue);
            ByteUtil.putInt(this.sendPacket, MOBILE_EXTENSION_HEADER_SIZE + 4, LowValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Header layout: marker byte, packet type, reserved short, payload length
    private byte[] getMobileExtensinHeader(byte PacketType, int PacketLen) {
        // PacketLen counts only the payload, not these 8 bytes. A new header array is made on each
        // call, which the setters copy into sendPacket.
        byte[] MobileExtensinHeader = new byte[MOBILE_EXTENSION_HEADER_SIZE];

        ByteUtil.putByte(MobileExtensinHeader, 0, (byte) -56);
        ByteUtil.putByte(MobileExtensinHeader, 1, PacketType);
        ByteUtil.putShort(MobileExtensinHeader, 2, (short) 0);
        ByteUtil.putInt(MobileExtensinHeader, 4, PacketLen);

        return MobileExtensinHeader;
    }
}
