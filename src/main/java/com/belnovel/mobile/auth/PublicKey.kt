@file:JvmName("LicensePublicKey")

package com.belnovel.mobile.auth

import android.util.Base64
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec

/**
 * The RSA key that licences are signed against, read from the class-path resource
 * "belnovel/license_public_key.pem" (X.509, Base64). The key is the SDK maker's and is not
 * shipped here, so reading it fails and no licence can be loaded.
 */
internal val publicKey: PublicKey
    get() {
        val stream = LicenseManager::class.java.classLoader?.getResourceAsStream("belnovel/license_public_key.pem")
            ?: throw IllegalStateException("License public key is not available")
        val pem = stream.use { it.readBytes().toString(Charsets.UTF_8) }
            .lines().filterNot { it.startsWith("-----") }.joinToString("")
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT)))
    }
