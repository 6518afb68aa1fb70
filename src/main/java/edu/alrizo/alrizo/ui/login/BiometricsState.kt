package edu.alrizo.alrizo.ui.login

/**
 * Where biometric sign-in stands: not offered on this device, done, or called off.
 */
sealed class BiometricsState {
    object NotAvailable : BiometricsState()
    object BiometricsCompleted : BiometricsState()
    object BiometricsCancelled : BiometricsState()
}
