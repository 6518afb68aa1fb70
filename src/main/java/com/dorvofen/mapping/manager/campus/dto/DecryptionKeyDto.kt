/*
 * Response body of the decryption-key request, holding the organization id and the bundle secret.
 */
package com.dorvofen.mapping.manager.campus.dto

class DecryptionKeyDto(
  val orgId: String,
  val bundleSecretKey: String
)
