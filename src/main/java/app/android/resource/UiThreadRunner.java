/*
 * Adapts an Activity to MainThreadRunner: each posted Runnable goes to runOnUiThread, which runs
 * it at once on the UI thread or queues it otherwise.
 */
package app.android.resource;

import app.core.MainThreadRunner;

import android.app.Activity;

public class UiThreadRunner implements MainThreadRunner {
  
  private Activity activity;
  
  
  
  public UiThreadRunner(Activity activity) {
    this.activity = activity;
  }
  

  
  @Override
  public void postRunnable(Runnable runnable) {
    activity.runOnUiThread(runnable);
  }
}
