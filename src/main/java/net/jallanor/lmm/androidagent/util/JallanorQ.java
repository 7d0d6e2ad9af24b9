package net.jallanor.lmm.androidagent.util;

import java.util.Vector;

/**
 * FIFO queue shared between threads. next() blocks while the queue is empty.
 */
public class JallanorQ {
    private Vector _queue = new Vector();

    //큐에 데이터를 맨 뒤에 삽입.
    public void add(Object object) {
        synchronized (_queue) {
            _queue.addElement(object);

            // Each add supplies exactly one element, so waking one waiting consumer is enough.
            _queue.notify();
        }
    }

    //큐에 데이터를 맨 앞에 삽입
    public void addFront(Object object) {
        synchronized (_queue) {
            _queue.insertElementAt(object, 0);
            _queue.notify();
        }
    }

    //큐에 맨 앞에 있는 데이터를 리턴.
    public Object next() {
        synchronized (_queue) {
            // Another consumer, a clear or a spurious wakeup can leave the queue empty again, so
            // the check is repeated after each wait.
            while (_queue.size() == 0) {
                try {
                    // An interrupt while waiting returns null, which can't be told apart from a
                    // queued null.
                    _queue.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
            try {
                Object firstElement = _queue.firstElement();
                _queue.removeElementAt(0);
                return firstElement;
            } catch (ArrayIndexOutOfBoundsException e) {
                // This _shouldn't_ happen. But just in case.
                throw new InternalError("Race hazard in Queue object.");
            }
        }
    }

    //큐에 가지고 있는 데이터가 있는 지 체크
    public boolean hasNext() {
        // Another consumer can take the element between hasNext() and next(), so next() may still
        // block.
        if (size() == 0)
            return false;
        else
            return true;
    }

    //큐의 내용을 삭제.
    public void clear() {
        synchronized (_queue) {
            _queue.removeAllElements();
        }
    }

    //큐에서 가지고 있는 데이터의 개수를 얻음.
    public int size() {
        return _queue.size();
    }
}
