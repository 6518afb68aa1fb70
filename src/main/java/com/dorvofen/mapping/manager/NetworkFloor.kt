package com.dorvofen.mapping.manager

import androidx.annotation.Keep

/**
 * NetworkFloor is the network model of a floor.
 */
@Keep
internal data class NetworkFloor(@JvmField var id: Long = 0,
                                 @JvmField var name: String? = null,
                                 @JvmField var originalMapUrl: String? = null,
                                 @JvmField var level: Long = 0,
                                 @JvmField var isOutdoor: Boolean = false,
                                 @JvmField var width: Double = 0.0,
                                 @JvmField var height: Double = 0.0,
                                 @JvmField var offsetX: Long = 0,
                                 @JvmField var offsetY: Long = 0,
                                 @JvmField var locationMapHierarchy: String? = null,
                                 @JvmField var createdAt: String? = null,
                                 @JvmField var updatedAt: String? = null,
                                 @JvmField var buildingId: Long = 0,
                                 @JvmField var resources: List<NetworkFloorResource>? = null,
                                 @JvmField var pois: List<NetworkPoint>? = null,
                                 @JvmField var venueGuid: String? = null,
                                 @JvmField var maxZoomLevel: Long = 0,
                                 @JvmField var referencePoints: NetworkReferencePoint? = null,
                                 @JvmField var externalId: Long = 0,
                                 @JvmField var isDefault: Boolean = false,
                                 @JvmField var scalePct: Long = 0,
                                 @JvmField var metaData: Map<String, String>? = null)
