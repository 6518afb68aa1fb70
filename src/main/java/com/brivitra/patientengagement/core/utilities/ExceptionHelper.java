/*
 * Declares a final class without fields or methods; it cannot be subclassed.
 */
package com.brivitra.patientengagement.core.utilities;

public final class ExceptionHelper {
}
