/*
 * Holds one non-null GetAlertsResult in the getAlerts property, the payload GetAlertsResponse
 * carries.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.model.graphql.GetAlertsResult

data class GetAlertsData(val getAlerts: GetAlertsResult)
