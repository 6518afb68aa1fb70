/*
 * Entry point that the singleton component implements; Hilt_AlriZoApplication casts its component
 * to this type and calls injectAlriZoApplication at most once.
 */
package edu.alrizo.alrizo;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AlriZoApplication.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface AlriZoApplication_GeneratedInjector {
  void injectAlriZoApplication(AlriZoApplication alriZoApplication);
}
