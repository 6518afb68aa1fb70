package com.brivitra.patientengagement.core.utilities.documents;

/**
 * Parameter type of the tag constructor of the attachment API implementation.
 */
public final class AttachmentImplConstructorTag { }
