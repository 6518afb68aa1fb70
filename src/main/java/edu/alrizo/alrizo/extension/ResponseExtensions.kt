package edu.alrizo.alrizo.extension

/**
 * Whether a service's error message is the one it sends when a parent or guardian may not see a
 * minor patient's record (the message BaseJsonResponse.isMinorProxyError compares with).
 */
fun String?.isMinorProxyErrorMessage(): Boolean = this == MINOR_PROXY_ERROR_MESSAGE

private const val MINOR_PROXY_ERROR_MESSAGE =
    "We're sorry.  Under State and/or Federal law, there are certain types of medical information the parent or guardian of a minor patient age twelve (12) through eighteen (18) may not view without consent of the minor patient."
