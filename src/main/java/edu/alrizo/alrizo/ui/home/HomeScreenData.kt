/*
 * Holds one home-screen load for a HomeDataKey: each request's result is kept as a ResponseData,
 * or null while unset.
 */
package edu.alrizo.alrizo.ui.home

import edu.alrizo.alrizo.data.model.graphql.AlertCategoryCount
import edu.alrizo.alrizo.data.model.graphql.Homepage
import edu.alrizo.alrizo.data.model.graphql.KHealth
import edu.alrizo.alrizo.data.model.graphql.NewsFeed
import edu.alrizo.alrizo.data.model.graphql.Shortcut
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.utility.home.HomeDataKey

/**
 * The fields are var, so results can be set one by one on the same instance, and the extension
 * checks read a null field as absent.
 */
data class HomeScreenData(
    val key: HomeDataKey,
    var homepage: ResponseData<Homepage?>? = null,
    var kHealth: ResponseData<KHealth?>? = null,
    var shortcut: ResponseData<List<Shortcut>?>? = null,
    var alertCategoryCount: ResponseData<List<AlertCategoryCount>?>? = null,
    var newsFeed: ResponseData<List<NewsFeed>>? = null,
)
