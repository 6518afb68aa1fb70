/*
 * Bundles a top banner's type, message and close callback into one value.
 */
package edu.alrizo.alrizo.ui.connecteddevices.util.topBanner

import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * Leaving out type gives a CAUTION banner.
 */
data class BannerProps(val type: BannerType = BannerType.CAUTION, val message: VarArgResourceString, val onClosePress: () -> Unit)
