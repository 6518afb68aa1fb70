package com.brivitra.patientengagement.core.utilities;

import androidx.annotation.Nullable;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Utilities for Map objects keys and values
 */
public final class MapUtil {

    /**
     * Interface used for value comparisons in provided maps
     * @param <K> The Key's type
     * @param <V> The Value's type
     */
    public interface IConditionalPredicate<K, V> {
        /**
         * Method called during iteration of the provided Map, should return true if the KeyValue pair meets the desired condition
         * @param key The key currently being evaluated
         * @param value the value currently being evaluated
         * @return true if the pair should be considered a match, false otherwise
         */
        boolean apply(K key, V value);
    }

    /**
     * Interface used for transformation of key-value pairs in provided maps.
     * To remove an item from the provided Map, return null.
     * @param <K> The Key's type
     * @param <V> The Value's type
     */
    public interface ITransformPredicate<K, V>{
        /**
         * Transforms a Key-Value pair to a new Key-value pair.
         * @param key The key currently being evaluated
         * @param value The value currently being evaluated
         * @return A new Key-Value pair wrapped in a {@link java.util.AbstractMap.SimpleEntry}.  If null is returned, the item is removed from the Map.
         */
        AbstractMap.SimpleEntry<K, V> transform(K key, V value);
    }

    /** Private consructor to prevent instances of this class */
    private MapUtil(){}

    /**
     * Returns the value associated with the first key that meets the provided conditional predicate.
     * @param map The Map which the pair should exist.
     * @param predicate A predicate defining a condition match
     * @param <K> The Key's type
     * @param <V> The Value's type
     * @return The first value that meets the criteria defined by the conditional predicate, or null if no values meet the criteria
     */
    @Nullable
    public static <K,V> V getFirstValueWhere(Map<K, V> map, IConditionalPredicate<K, V> predicate) {
        // A null map is treated as having no match; a null predicate with a non-empty map throws.
        if (map == null) {
            return null;
        }

        // The first match follows the map's iteration order, which HashMap does not define, so
        // with several matches any one may be returned.
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (predicate.apply(entry.getKey(), entry.getValue())) {
                // A null return is ambiguous: the matching value may itself be null.
                return entry.getValue();
            }
        }
        return null;
    }


    /**
     * Returns the first key to meet the supplied conditional predicate
     * @param map The Map which the pair should exist.
     * @param predicate A predicate defining a condition match.
     * @param <K> The Key's type
     * @param <V> The Value's type
     * @return The first key that meets the condition the predicate represents, or null if one cannot be found.
     */
    @Nullable
    public static <K,V> K getFirstKeyWhere(Map<K, V> map, IConditionalPredicate<K, V> predicate) {
        if (map == null) {
            return null;
        }

        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (predicate.apply(entry.getKey(), entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Determines if a Map contains at least one key that meets the provided condition.
     * @param map The Map which the pair should exist.
     * @param predicate A predicate defining a condition match
     * @param <K> The Key's type
     * @param <V> The Value's type
     * @return true if the map contains at least one key-value pair that meets the provided condition, false otherwise
     */
    public static <K,V> boolean containsKeyWhere(Map<K, V> map, IConditionalPredicate<K, V> predicate) {
        // A match whose key is null is reported as false, because null also means no match was
        // found.
        return getFirstKeyWhere(map, predicate) != null;
    }

    /**
     * Filters an a HashMap's entries, removing those which do not pass the provided conditional predicate.
     * @param map The original map, left unaffected.
     * @param conditionalPredicate The predicate which entries are compared.
     * @return A filtered version of the provided map
     */
    @Nullable
    public static <K,V> HashMap<K, V> filter(HashMap<K, V> map, IConditionalPredicate<K, V> conditionalPredicate){
        // A null input gives a null result, not an empty map; the input map is never modified.
        if (map == null) {
            return null;
        }

        HashMap<K, V> newMap = new HashMap<>();
        for(Map.Entry<K, V> entry : map.entrySet()){
            if(conditionalPredicate.apply(entry.getKey(), entry.getValue())){
                newMap.put(entry.getKey(), entry.getValue());
            }
        }
        return newMap;
    }

    /**
     * Transforms a Map based off the applied ITransformPredicate method.  To remove an item from the provided map, return null from the predicate.
     * The resulting map is a clone of the provided map with key-value pairs replaced subject to the predicate
     * @param map The source map to be evaluated.
     * @param transformPredicate The predicate which performs the transform process
     * @param <K> The Key's type
     * @param <V> The Value's type
     * @return A new cloned Map with the relevant transformations made.
     */
    @Nullable
    public static <K,V> HashMap<K, V> transform(HashMap<K, V> map, ITransformPredicate<K, V> transformPredicate){
        if (map == null) {
            return null;
        }
        // Transformed keys can collide; the later entry in iteration order overwrites the earlier
        // one.
        HashMap<K, V> newMap = new HashMap<>();
        for(Map.Entry<K, V> entry : map.entrySet()){
            AbstractMap.SimpleEntry<K, V> newEntry = transformPredicate.transform(entry.getKey(), entry.getValue());
            if(newEntry != null){
                // A null return from the predicate drops the entry.
                newMap.put(newEntry.getKey(), newEntry.getValue());
            }
        }
        return newMap;
    }

    /**
     * Replaces a key-value pair that meets the provided condition with a new key-value pair.
     * @param map The source map to be evaluated.
     * @param keyReplacement The replacement Key for the given condition
     * @param valueReplacement The replacement Value for the given condition
     * @param predicate The conditional predicate which must be met for the key-value pair to be replaced
     * @param <K> The Key's type
     * @param <V> The Value's type
     * @return A new cloned Map with the relevant transformations made and replacements made.
     */
    @Nullable
    public static <K,V> HashMap<K, V> replaceWhere(HashMap<K, V> map, K keyReplacement, V valueReplacement, IConditionalPredicate<K, V> predicate){
        if(map == null)
            return null;

        // Every matching entry maps to the same replacement key, so several matches collapse into
        // one entry, and that replacement can also overwrite an unmatched entry with the same key.
        HashMap<K, V> newMap = new HashMap<>();
        for(Map.Entry<K, V> entry : map.entrySet()){
            if(predicate.apply(entry.getKey(), entry.getValue())){
                newMap.put(keyReplacement, valueReplacement);
            }
            else{
                newMap.put(entry.getKey(), entry.getValue());
            }
        }
        return newMap;
    }
}
