/*
 * Four login states in declaration order, EXPIRED first and LOGGED_IN last; getEntries returns a
 * list built once from values().
 */
package edu.alrizo.alrizo.utility.authentication;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum LoggedInState {
   EXPIRED,
   PRELOGIN,
   LOGIN,
   LOGGED_IN;

   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

   @NotNull
   public static EnumEntries<LoggedInState> getEntries() {
      return $ENTRIES;
   }
}
