/*
 * Constants for the campus repository: URL templates holding a %s placeholder, per-building file
 * and JSON field names, the fingerprint file prefix, the overview building name and a cache size.
 */
@file:JvmName("CampusRepositoryKt")

package com.dorvofen.mapping.manager.campus.repository

const val BASE_URL = "https://lbs%s.storage.example/"

const val BUNDLE_KEY_URL = "https://map-api%s.mapping.example/v3.0/keys"

const val BUILDING_FILE_NAME = "building.json"
const val POITYPES_FILE_NAME = "poiTypes.json"
const val POINTS_FILE_NAME = "points.json"
const val POIS_FILE_NAME = "pois.json"
const val SEGMENTS_FILE_NAME = "segments.json"
const val PATHS_FILE_NAME = "paths.json"
const val BEACONS_FILE_NAME = "beaconFloorMap.json"
const val BUILDING_BUNDLE_FILE_NAME = "building.bndl"
const val BUILDINGS_DIR_NAME = "buildings"
const val PRISM_CONFIG_JSON_FIELD_NAME = "prismConfig"
const val FLOORS_JSON_FIELD_NAME = "floors"

const val FINGERPRINT_FILE_NAME_PREFIX = "fingerprint_"
const val OVERVIEW_BUILDING_NAME = "overview"
/**
 * 50 × 1024 × 1024 = 52,428,800 bytes; the L suffix makes the product a Long.
 */
const val CACHE_SIZE = 50L * 1024 * 1024
