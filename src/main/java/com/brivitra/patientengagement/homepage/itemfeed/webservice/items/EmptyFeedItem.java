/*
 * A final class with no fields or methods; unlike the other feed items here, it does not extend
 * FeedItem.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

public final class EmptyFeedItem {}
