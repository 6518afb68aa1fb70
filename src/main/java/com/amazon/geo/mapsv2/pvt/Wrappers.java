package com.amazon.geo.mapsv2.pvt;

import com.amazon.geo.mapsv2.internal.IObjectDelegate;

/**
 * Utilities for wrapping primitives.
 */
public class Wrappers {

    /**
     * Interface for classes used in creation of wrapper objects.
     * 
     * @param <T> Wrapper type
     * @param <D> Primitive type
     */
    public interface WrapperCreator<T, D extends IObjectDelegate> {
        /**
         * Creates new wrapper to wrap given primitive.
         * 
         * @param delegate Primitive to wrap
         * @return Wrapped primitive
         */
        T newWrapper(D delegate);
    }

    /**
     * Unwraps primitive from wrapper.
     * 
     * @param delegate Primitive to unwrap
     * @param type Expected wrapper type
     * @return Wrapper instance, can be <code>null</code> if the original
     *         primitive was <code>null</code> or has no wrapper
     */
    public static <T> T unwrapAs(IObjectDelegate delegate, Class<T> type) {
        // Unlike create, this never builds a wrapper. type.cast throws ClassCastException if the
        // stored wrapper is not of the expected type.
        return (delegate != null) ? type.cast(delegate.getWrapper()) : null;
    }

    /**
     * Retrieves existing or creates new wrapper for given primitive.
     * 
     * @param delegate Primitive to wrap
     * @param creator Wrapper creator to use in absence of already created
     *            wrapper
     * @return Newly created or existing wrapper for given primitive, can be
     *         <code>null</code> if source is <code>null</code>
     */
    public static <T, D extends IObjectDelegate> T create(D delegate,
            WrapperCreator<T, D> creator) {
        // A null delegate yields null, and the creator is not called.
        if (delegate == null) {
            return null;
        } else {
            Object wrapper = delegate.getWrapper();
            // An existing wrapper is reused, so one delegate keeps one wrapper. The unchecked cast
            // is not verified here, so a wrapper of another type fails only where the caller uses
            // the result.
            return (wrapper != null) ? (T) wrapper : creator.newWrapper(delegate);
        }
    }

}
