/*
 * An empty final class that declares no state and no behavior.
 */
package edu.alrizo.alrizo.fragment.profile;

public final class MedicalAdviceSettings {
}
