/*
 * Four load states for an image, with getEntries returning a Kotlin EnumEntries list built once
 * from values() when the class loads.
 */
package com.brivitra.patientengagement.core.session.theme;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Load status values for an image
 */
public enum ImageLoadStatus {
   UNKNOWN,
   LOADING,
   FAILURE,
   SUCCESS;

   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

   @NotNull
   public static EnumEntries<ImageLoadStatus> getEntries() {
      return $ENTRIES;
   }

}
