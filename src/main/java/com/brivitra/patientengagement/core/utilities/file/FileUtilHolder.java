/*
 * Declares an empty final class that has no members at all.
 */
package com.brivitra.patientengagement.core.utilities.file;

public final class FileUtilHolder {
}
