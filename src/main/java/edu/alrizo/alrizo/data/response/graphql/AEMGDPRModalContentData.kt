/*
 * Holds the aemGdprContent field carried inside a response's data object.
 */
package edu.alrizo.alrizo.data.response.graphql

import edu.alrizo.alrizo.data.model.graphql.AEMGDPRModalContent

data class AEMGDPRModalContentData(
    val aemGdprContent: AEMGDPRModalContent
)
