/*
 * Empty final class with no members, state or behaviour.
 */
package com.brivitra.patientengagement.core.compat;

final public class CompatPlaceholderB {
}
