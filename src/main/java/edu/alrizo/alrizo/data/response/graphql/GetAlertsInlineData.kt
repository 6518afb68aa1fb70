/*
 * Holds a non-null list of Alert objects in getAlertsInline, the payload GetAlertsInlineResponse
 * carries.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.model.graphql.Alert

data class GetAlertsInlineData(val getAlertsInline: List<Alert>)
