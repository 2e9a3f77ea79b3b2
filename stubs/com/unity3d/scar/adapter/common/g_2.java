// Stand-in for the Unity ads SCAR adapter's common rewarded listener type.
package com.unity3d.scar.adapter.common;

public interface g_2 {
}
