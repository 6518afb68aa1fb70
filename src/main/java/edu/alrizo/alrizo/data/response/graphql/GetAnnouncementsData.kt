/*
 * Holds a non-null list of Announcement objects in getAnnouncements, the payload
 * GetAnnouncementsResponse carries.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.model.graphql.Announcement

data class GetAnnouncementsData(val getAnnouncements: List<Announcement>)
