/*
 * Carries the KHealth object read from the homepageKHealthBanner key of a reply.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.model.graphql.KHealth

data class KHealthData(val homepageKHealthBanner: KHealth)
