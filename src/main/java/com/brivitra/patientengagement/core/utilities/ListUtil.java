package com.brivitra.patientengagement.core.utilities;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides static utility methods for working with List type objects
 */
public final class ListUtil {

    private ListUtil() {
    } // private constructor, static utility class

    /**
     * Provides classes the ability to pass this around as a quasi-static lambda
     *
     * @param <T> The type of the objects in the list.
     */
    public interface IConditionalPredicate<T> {
        /**
         * Method allows a predicate to be evaluated against a list or a set
         *
         * @param toEvaluate The object that will be evaluated for truthiness
         * @return The truthy-ness of the object being evaluated
         */
        boolean apply(T toEvaluate);
    }

    /**
     * @param list      A list of type T
     * @param predicate The predicate to perform on each element in the list
     * @param <T>       Type of each element in the list
     * @return A new list containing only those elements which matched the predicate
     */
    @NonNull
    public static <T> List<T> filter(@Nullable List<T> list, IConditionalPredicate<T> predicate) {
        // A null list gives an empty new list. The input list is never modified.
        if (list == null) {
            return new ArrayList<>();
        }

        List<T> returnList = new ArrayList<>();
        for (T toFilter : list) {
            if (predicate.apply(toFilter)) {
                returnList.add(toFilter);
            }
        }

        return returnList;
    }

    /**
     * Performs a predicate over each object in the passed in list and returns the first object where the predicate is
     * true.  Else returns null.
     *
     * @param list      A list of type T
     * @param predicate The predicate to perform on each element in the list
     * @param <T>       Type of each element in the list
     * @return The first element in the list where the predicate is true, null otherwise
     */
    @Nullable
    public static <T> T firstWhere(@Nullable List<T> list, IConditionalPredicate<T> predicate) {
        if (list == null) {
            return null;
        }

        for (T toEvaluate : list) {
            if (predicate.apply(toEvaluate)) {
                return toEvaluate;
            }
        }

        return null;
    }

    /**
     * Performs a predicate over each object in the passed in list and returns true where the predicate
     * matched for some object in the list.  Else returns false.
     *
     * @param list      A list of type T
     * @param predicate The predicate to perform on each element in the list
     * @param <T>       Type of each element in the list
     * @return True if the predicate matched for some object in the list, false otherwise.
     */
    public static <T> boolean containsWhere(@Nullable List<T> list, IConditionalPredicate<T> predicate) {
        if (list == null) {
            return false;
        }

        for (T toEvaluate : list) {
            if (predicate.apply(toEvaluate)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Performs a predicate over each object in the passed in list and returns the first index value where the predicate is
     * true.  Else returns -1.
     *
     * @param list      A list of Type T
     * @param predicate The predicate function to evaluate on each element in the list
     * @param <T>       Type of each element in the list
     * @return The first index value in the list where the predicate is true, else -1
     */
    public static <T> int firstIndexWhere(@Nullable List<T> list, IConditionalPredicate<T> predicate) {
        if (list == null) {
            return -1;
        }

        // The index is counted by hand so that any List works, and the count matches iteration
        // order.
        int i = 0;
        for (T element : list) {
            if (predicate.apply(element)) {
                return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * Interface which allows definition of a transformer called on each item in an array which transforms
     * elements of one type to elements of another type.
     *
     * @param <T>          The type of the objects to transform.
     * @param <OutputType> A type which represents the desired result of the transform.
     */
    public interface IMapping<T, OutputType> {
        OutputType map(T toTransform);
    }

    /**
     * Returns a new list after transforming each element in the call target list via a defined method in the mapping.
     *
     * @param list    The list to map each item over
     * @param mapping The object which defines how to map the list items to a different type
     * @return A new list whose elements are the result of executing the passed in transformation method on each element of the list
     */
    @NonNull
    public static <T, OutputType> List<OutputType> map(@Nullable List<T> list, @NonNull IMapping<T, OutputType> mapping) {
        if (list == null) {
            return new ArrayList<>();
        }

        List<OutputType> returnList = new ArrayList<>();
        for (T item : list) {
            returnList.add(mapping.map(item));
        }

        return returnList;
    }

    public interface IDuplicateDetector<T> {
        boolean isDuplicate(T o1, T o2);
    }

    /**
     * Returns a new list keeping only the first of any elements the detector reports as duplicates.
     */
    @NonNull
    public static <T> List<T> removeDuplicates(@NonNull List<T> list, @NonNull IDuplicateDetector<T> detector) {
        // The cost grows with the square of the list size, because each element is checked against
        // all the elements kept so far.
        List<T> retList = new ArrayList<>();

        for (final T originalObject : list) {
            if (!containsWhere(retList, new IConditionalPredicate<T>() {
                @Override
                public boolean apply(T toEvaluate) {
                    // The kept element is passed as the second argument, so detectors that are not
                    // symmetric see (candidate, kept).
                    return detector.isDuplicate(originalObject, toEvaluate);
                }
            })) {
                retList.add(originalObject);
            }
        }

        return retList;
    }
}
