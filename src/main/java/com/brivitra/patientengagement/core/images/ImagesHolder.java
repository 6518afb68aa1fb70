/*
 * An empty final class with no fields, constructors or methods.
 */
package com.brivitra.patientengagement.core.images;

public final class ImagesHolder {
}
