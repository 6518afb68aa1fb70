/*
 * NetworkReferencePoint holds four corner locations, a rotation and a nested portal reference.
 */
package com.dorvofen.mapping.manager;

import androidx.annotation.Keep;

@Keep
public class NetworkReferencePoint {
    public NetworkLocation topLeft;
    public NetworkLocation topRight;
    public NetworkLocation bottomLeft;
    public NetworkLocation bottomRight;
    public double rotation;
    public NetworkPortalReferencePoint portal;
}
