/*
 * Builds DeviceInfoRepository for the dependency graph from two providers, one for a Context and
 * one for a DeviceIdRepository. create() wraps the providers, and each get() resolves both and
 * hands them to newInstance, which calls the constructor.
 */
package com.dorvofen.analytics.core.common.repository;

import android.content.Context;

import com.dorvofen.commons.core.device.repository.DeviceIdRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for DeviceInfoRepository.
 */
public final class DeviceInfoRepository_Factory implements Factory<DeviceInfoRepository> {
  public final Provider<Context> contextProvider;

  public final Provider<DeviceIdRepository> deviceIdRepositoryProvider;

  public DeviceInfoRepository_Factory(Provider<Context> contextProvider,
      Provider<DeviceIdRepository> deviceIdRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.deviceIdRepositoryProvider = deviceIdRepositoryProvider;
  }

  @Override
  public DeviceInfoRepository get() {
    // No instance is kept, so each call resolves both providers and builds a new repository.
    return newInstance(contextProvider.get(), deviceIdRepositoryProvider.get());
  }

  public static DeviceInfoRepository_Factory create(Provider<Context> contextProvider,
      Provider<DeviceIdRepository> deviceIdRepositoryProvider) {
    return new DeviceInfoRepository_Factory(contextProvider, deviceIdRepositoryProvider);
  }

  /**
   * Lets callers that already hold both dependencies build the repository without going through
   * providers.
   */
  public static DeviceInfoRepository newInstance(Context context,
      DeviceIdRepository deviceIdRepository) {
    return new DeviceInfoRepository(context, deviceIdRepository);
  }
}
