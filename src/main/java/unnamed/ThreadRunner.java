/*
 * Runs a ReplyWrapper's computation on the calling thread and hands exactly one outcome to
 * CallResult through the handler: success with the value, or an error with code XATO and the
 * exception's message.
 */
package unnamed;

import android.os.Handler;

/** Computes a reply off the main thread and answers the call once, on the handler. */
public final class ThreadRunner implements Runnable {
    private final ReplyWrapper reply;
    private final Handler handler;
    private final CallResult result;

    public ThreadRunner(ReplyWrapper reply, Handler handler, CallResult result) {
        this.reply = reply;
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void run() {
        Object answer;
        try {
            answer = reply.compute();
        } catch (Exception e) {
            // The message is read now because the lambda runs later, on the handler's thread.
            String message = e.getMessage();
            handler.post(() -> result.error("XATO", message, null));
            return;
        }
        handler.post(() -> result.success(answer));
    }
}
