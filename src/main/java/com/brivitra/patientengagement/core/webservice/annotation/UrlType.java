package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * The base URL that a web request is sent to; UrlProvider and the user hold one URL per type.
 */
public enum UrlType {
    /** No URL type: the category's own URL type applies */
    None,
    /** The Interconnect server of the organization */
    Interconnect
}
