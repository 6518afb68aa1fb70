/*
 * Both callbacks default to no-ops, so implementers override only what they need.
 */
package edu.alrizo.alrizo.utility.featureflags;

public interface FlagsInitListener {

    default void onSuccess(){
    }

    default void onFailure() {
    }

}
