package crashlytics.breadcrumbs;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Hands each event to the delegate, then waits until an event comes back through onEvent or the
 * timeout passes, so events go out no faster than the analytics listener reports them.
 */
public class ThrottledEventSink implements EventSink, AnalyticsEventListener {
   private final AnalyticsEventListener delegate;
   private final long timeout;
   private final TimeUnit unit;
   private final Object lock = new Object();
   private volatile CountDownLatch pending;

   public ThrottledEventSink(AnalyticsEventListener delegate, long timeout, TimeUnit unit) {
      this.delegate = delegate;
      this.timeout = timeout;
      this.unit = unit;
   }

   @Override
   public void log(String name, Bundle params) {
      synchronized (lock) {
         pending = new CountDownLatch(1);
         delegate.onEvent(name, params);
         try {
            pending.await(timeout, unit);
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
         }
         pending = null;
      }
   }

   @Override
   public void onEvent(String name, Bundle params) {
      CountDownLatch latch = pending;
      if (latch != null) {
         latch.countDown();
      }
   }
}
