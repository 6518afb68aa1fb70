/*
 * Content categories; share sheet matches most of these names as strings.
 */
package edu.alrizo.alrizo.fragment.content;

public enum ContentType {
    ALERT, ARTICLE, BIO, FEATURED, INFOGRAPHIC, NEWS, NEWSVIDEO, QUOTE, QUOTEHTML, RECIPE, RECIPEVIDEO, SYNDICATED, TIP, UNKNOWN, VIDEO
}
