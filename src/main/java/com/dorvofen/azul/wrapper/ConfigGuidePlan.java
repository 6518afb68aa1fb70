/*
 * Holds one active flag; the copy constructor copies it and throws NullPointerException when given
 * null.
 */
package com.dorvofen.azul.wrapper;

public class ConfigGuidePlan {
    public boolean active;

    public ConfigGuidePlan(ConfigGuidePlan toCopy)
    {
        this.active = toCopy.active;
    }

    public ConfigGuidePlan()
    {
        // This is an empty constructor
    }
}
