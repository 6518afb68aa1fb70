/*
 * Declares an empty final class that has no members and cannot be subclassed.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

public final class FeedConstants {
}
