// Stand-in for the Unity ads SCAR adapter's common base: signal collector, loaded ads by placement, error handler.
package com.unity3d.scar.adapter.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import admodel.AdRequest;

public abstract class i_2 {
    protected Object a;
    protected final Map<String, Object> b = new HashMap<>();
    protected final d_2 d;

    public i_2(d_2 errorHandler) {
        d = errorHandler;
    }

    public abstract void b(Context context, AdRequest request, f_2 listener);

    public abstract void c(Context context, AdRequest request, g_2 listener);
}
