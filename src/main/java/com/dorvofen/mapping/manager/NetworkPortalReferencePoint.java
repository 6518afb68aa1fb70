/*
 * NetworkPortalReferencePoint holds two corner locations, bottomLeft and topRight.
 */
package com.dorvofen.mapping.manager;

import androidx.annotation.Keep;

@Keep
public class NetworkPortalReferencePoint {
    public NetworkLocation bottomLeft;
    public NetworkLocation topRight;
}
