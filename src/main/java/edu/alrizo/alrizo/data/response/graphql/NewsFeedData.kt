/*
 * Carries the NewsFeed list read from the filteredNewsFeed key.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.model.graphql.NewsFeed

data class NewsFeedData(val filteredNewsFeed: List<NewsFeed>)
