package com.dorvofen.mapping.model;

/**
 * The two corners (bottom left, top right) that place a portal on its floor.
 */
public class PortalReferencePointOptions {

    public LocationOptions topRight;
    public LocationOptions bottomLeft;

    public LocationOptions getTopRight() {
        return topRight;
    }

    public PortalReferencePointOptions topRight(LocationOptions topRight) {
        this.topRight = topRight;
        return this;
    }

    public LocationOptions getBottomLeft() {
        return bottomLeft;
    }

    public PortalReferencePointOptions bottomLeft(LocationOptions bottomLeft) {
        this.bottomLeft = bottomLeft;
        return this;
    }
}
