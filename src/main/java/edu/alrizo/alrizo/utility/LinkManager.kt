package edu.alrizo.alrizo.utility

import edu.alrizo.alrizo.utility.navigation.FeaturePathId

/**
 * Holds the app link being handled until a screen takes it: the link itself, which the React
 * Native screens are sent once, and the feature it opens, which the main navigation launches on
 * resume. Clearing drops both.
 */
object LinkManager {
    private var link: String? = null
    private var feature: FeaturePathId? = null
    private var linkEmitted = false

    /**
     * A new link is sent again even if the one before it was already sent.
     */
    fun setLink(link: String) {
        this.link = link
        linkEmitted = false
    }

    fun getLink(): String? = link

    fun setLinkEmitted(emitted: Boolean) {
        linkEmitted = emitted
    }

    fun shouldEmitLink(): Boolean = link != null && !linkEmitted

    fun setFeature(feature: FeaturePathId) {
        this.feature = feature
    }

    fun getFeature(): FeaturePathId? = feature

    fun clearLink() {
        link = null
        feature = null
        linkEmitted = false
    }
}
