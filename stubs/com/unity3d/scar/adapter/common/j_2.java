// Stand-in for the Unity ads SCAR adapter's common utilities: runs a task on the main thread.
package com.unity3d.scar.adapter.common;

import android.os.Handler;
import android.os.Looper;

public class j_2 {
    public static void a(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
