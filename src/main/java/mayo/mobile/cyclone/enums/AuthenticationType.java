/*
 * Kinds of authentication a request method can be marked with.
 */
package mayo.mobile.cyclone.enums;

public enum AuthenticationType {
    BASIC,
    NONE,
    OAUTH
}
