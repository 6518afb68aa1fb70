/*
 * Lists the stages of a device reading, from paired through in progress to success or error.
 * getEntries() returns them in declaration order.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ReadingStatus {
   PAIRED,
   NOT_STARTED,
   PROGRESS,
   SUCCESSFUL,
   ERROR;

   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

   @NotNull
   public static EnumEntries<ReadingStatus> getEntries() {
      return $ENTRIES;
   }
}
