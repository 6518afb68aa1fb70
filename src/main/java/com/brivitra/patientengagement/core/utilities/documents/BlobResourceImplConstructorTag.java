package com.brivitra.patientengagement.core.utilities.documents;

/**
 * Parameter type of the tag constructor of the blob resource API implementation.
 */
public final class BlobResourceImplConstructorTag { }
