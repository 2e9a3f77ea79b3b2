// Stand-in for Tapjoy's TJActionRequest.
package com.tapjoy;

public interface TJActionRequest {
}
