/*
 * Checks that WeakHandler delivers messages to its listener while the listener is reachable and
 * drops them once it has been garbage-collected.
 */
package app.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WeakHandlerTest {
    @Test
    public void deliversToTheListenerAndDropsMessagesOnceItIsCollected() {
        AtomicInteger handled = new AtomicInteger();
        WeakHandler.MessageListener listener = msg -> handled.addAndGet(msg.what);
        WeakHandler<WeakHandler.MessageListener> handler = new WeakHandler<>(listener);

        handler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, handled.get());

        // The probe WeakReference reports when the listener has been collected, without keeping it
        // alive itself.
        WeakReference<Object> probe = new WeakReference<>(listener);
        // Clearing the local variable removes the test's strong reference, so only weak ones
        // remain.
        listener = null;
        // One System.gc call does not guarantee collection, so the loop retries up to 50 times and
        // stops early once the probe is cleared.
        for (int i = 0; i < 50 && probe.get() != null; i++) System.gc();

        handler.sendEmptyMessage(5);
        shadowOf(Looper.getMainLooper()).idle();
        // The total stays at 2, so the message with what 5 reached no listener.
        assertEquals(2, handled.get());
    }
}
