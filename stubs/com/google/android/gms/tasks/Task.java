// Stand-in for Google Play services Task: the pending result of an asynchronous call.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
}
