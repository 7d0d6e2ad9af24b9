/*
 * FIFO byte queue that keeps its contents packed at the front of one array: EnQueue appends after
 * the queued bytes, DeQueue copies from the front and shifts the rest down. Bad requests are
 * logged and ignored rather than thrown, leaving the queue unchanged. Every method is synchronized
 * on the instance.
 */
package net.jallanor.anysupport.network.blastsock;

import android.util.Log;

import java.io.Serializable;

public final class JallanorByteBuffer implements Serializable {
	private static final int MAX_BUFFER_SIZE = 54576;
    private byte[] buffer;
    private byte[] temp;

    private int queued_size = 0;
    
    private String TAG = "jallanor_ByteBuffer";

    public JallanorByteBuffer(int nSize) {
        buffer = new byte[nSize];
        temp = new byte[nSize];
        queued_size = 0;
    }

    public JallanorByteBuffer() {
        this(MAX_BUFFER_SIZE);
    }

    public synchronized int getQueuedSize() {
        return queued_size;
    }
    
    public synchronized void EnQueue(byte[] in, int len) {
        // Refuses a negative length, one longer than in, or one beyond free space; for example
        // capacity 8192 with 8000 queued refuses 200.
        if (len >= 0 && len <= in.length && len <= buffer.length - queued_size) {
            System.arraycopy(in, 0, buffer, queued_size, len);
            queued_size += len;
        } else {

            Log.e(TAG,"EnQueue Exception");
        }
    }

    public synchronized void DeQueue(byte[] out, int len) {
        if (queued_size < len) {
            Log.e(TAG,"DeQueue Exception");
        } else {
            byte[] dequeued = new byte[len];
            System.arraycopy(buffer, 0, dequeued, 0, len);
            // Shifting the rest down keeps queued data starting at index 0, at the cost of copying
            // it on every call.
            System.arraycopy(buffer, len, buffer, 0, queued_size - len);
            queued_size -= len;
            System.arraycopy(dequeued, 0, out,0,len);
        }
    }
    
    public synchronized void clearBuffer(){
    	Log.e(TAG, "#########################clear new Buffer");
        // Afterwards the capacity is MAX_BUFFER_SIZE (54576), whatever size the constructor was
        // given.
        buffer = new byte[JallanorByteBuffer.MAX_BUFFER_SIZE];
        queued_size = 0;
    }
}
