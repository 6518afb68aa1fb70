/*
 * Declares a final class in the feed cell package that holds no members.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

public final class FeedCellUtil {
}
