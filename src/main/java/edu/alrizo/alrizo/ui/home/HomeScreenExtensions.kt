/*
 * Typed accessors and load-state checks over HomeDataManager's stored data. The checks read only
 * homepage, shortcut, kHealth and alertCategoryCount, never newsFeed.
 */
package edu.alrizo.alrizo.ui.home

import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.utility.home.HomeDataKey
import edu.alrizo.alrizo.utility.home.HomeDataManager

/**
 * Both accessors return null when the stored value is missing or of another type.
 */
fun HomeDataManager.getHomeDataKeyOrNull(): HomeDataKey? = homeDataKey as? HomeDataKey
fun HomeDataManager.getHomeScreenData(key: HomeDataKey): HomeScreenData? = getHomeData(key) as? HomeScreenData

/**
 * A null receiver counts as all errors. Otherwise every checked field must be unset or a Failure.
 */
fun HomeScreenData?.hasAllErrors(): Boolean {
    if (this == null) return true
    return (homepage == null || homepage is ResponseData.Failure) &&
        (shortcut == null || shortcut is ResponseData.Failure) &&
        (kHealth == null || kHealth is ResponseData.Failure) &&
        (alertCategoryCount == null || alertCategoryCount is ResponseData.Failure)
}

/**
 * Any result counts as done, a Failure included, so all four fields only need to be set.
 */
fun HomeScreenData?.isCompleted(): Boolean {
    if (this == null) return false
    return homepage != null && shortcut != null && kHealth != null && alertCategoryCount != null
}

fun HomeScreenData?.isEmpty(): Boolean {
    if (this == null) return true
    return homepage == null && shortcut == null && kHealth == null && alertCategoryCount == null
}
