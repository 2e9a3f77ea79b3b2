// Stand-in for the Unity ads SCAR adapter's common interstitial listener type.
package com.unity3d.scar.adapter.common;

public interface f_2 {
}
