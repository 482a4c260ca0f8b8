/*
 * While paused, each incoming message other than the flush task is copied into a concurrent queue
 * instead of being handled. flush clears the pause and sends the copies to the front of the
 * message queue in their original order. While disabled is set, messages are dropped.
 */
package tiny.lib.misc.blob;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Handler that holds back messages while paused and resends them on flush().
 */
public class QueuedHandler extends Handler {
    @NonNull
    private Queue<Message> pending = new ConcurrentLinkedQueue<>();
    private boolean disabled;
    private volatile boolean paused;
    @NonNull
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    public QueuedHandler() {
        super();
    }

    public QueuedHandler(@NonNull Looper looper) {
        super(looper);
    }

    public QueuedHandler(@NonNull Looper lp, Handler.Callback callback) {
        super(lp, callback);
    }

    @Override
    public void dispatchMessage(@NonNull Message msg) {
        if (disabled)
            return;
        // The flush task is let through, so a posted flush still runs while the handler is paused.
        if (msg.getCallback() != flushTask && paused) {
            // Message.obtain(msg) makes a copy because the Looper recycles the original after
            // dispatch returns.
            pending.add(Message.obtain(msg));
            return;
        } else {
            super.dispatchMessage(msg);
        }
    }

    public void flush() {
        // Drops any scheduled flush, since this call does the work now.
        removeCallbacks(flushTask);
        paused = false;
        Deque<Message> batch = new ArrayDeque<>();
        while (!pending.isEmpty()) {
            batch.push(pending.poll());
        }
        // Example: pending A, B, C are pushed so that C is on top. C, then B, then A are each sent
        // to the front, leaving A, B, C at the head of the queue.
        while (!batch.isEmpty()) {
            sendMessageAtFrontOfQueue(batch.pop());
        }
    }


}
