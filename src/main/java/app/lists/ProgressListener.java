/*
 * Receives a start event, per-item progress with a done flag, and a finish event.
 */
package app.lists;

public interface ProgressListener {

   void onStarted();

   void onFinished();

   void onProgress(Object item, boolean done);
}
