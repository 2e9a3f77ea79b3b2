// Stand-in for the Unity ads SCAR adapter's common error handler type.
package com.unity3d.scar.adapter.common;

public interface d_2 {
}
