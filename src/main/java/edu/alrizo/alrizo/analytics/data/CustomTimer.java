/*
 * Names timed operations, each paired with the fixed string returned by getValue.
 */
package edu.alrizo.alrizo.analytics.data;

public enum CustomTimer {

    ATTEMPT_LOGIN("AttemptLogin");

    private final String value;

    private CustomTimer(String value){
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
