/*
 * Two authentication states, with a Kotlin-style entries list built once from values() when the
 * enum class is initialised.
 */
package edu.alrizo.alrizo.utility.authentication;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AuthState {
   AUTHENTICATED,
   UNAUTHENTICATED;

   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

   @NotNull
   public static EnumEntries<AuthState> getEntries() {
      return $ENTRIES;
   }
}
