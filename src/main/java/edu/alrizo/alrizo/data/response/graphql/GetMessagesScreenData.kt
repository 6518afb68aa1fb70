/*
 * Holds one non-null MessagesScreenResult in the messagesPage property, with no accompanying error
 * list.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.model.graphql.MessagesScreenResult

data class GetMessagesScreenData(val messagesPage: MessagesScreenResult)
