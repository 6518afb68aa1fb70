/*
 * Holds a mutable two-dimensional vector whose arithmetic methods each return a new instance,
 * leaving both operands unchanged.
 */
package com.dorvofen.mapping.manager;

/**
 * Simple vector class to assist in building/model computations
 */
public class Vector2D {
    public double x;
    public double y;

    /**
     * Leaves x and y at 0.
     */
    public Vector2D() {
    }

    public Vector2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Vector2D add(Vector2D vector2D) {
        return new Vector2D(x + vector2D.x, y + vector2D.y);
    }

    /**
     * Sum of the component products, which is zero when the vectors are perpendicular.
     */
    public double dotProduct(Vector2D vector2D) {
        return x * vector2D.x + y * vector2D.y;
    }

    /**
     * Euclidean length, so (3, 4) gives 5.
     */
    public double length() {
        return Math.sqrt(x * x + y * y);
    }

    public Vector2D multiply(double operator) {
        return new Vector2D(x * operator, y * operator);
    }

    public Vector2D subtract(Vector2D vector2D) {
        return new Vector2D(x - vector2D.x, y - vector2D.y);
    }
}
