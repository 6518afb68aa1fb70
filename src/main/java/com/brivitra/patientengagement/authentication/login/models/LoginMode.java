package com.brivitra.patientengagement.authentication.login.models;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The available login mode for a given organization.
 */
public interface LoginMode {
    /**
     * Marker for modes that show the Epic ID entry. EpicID, OneField and Local implement it, so
     * callers can test for the group with one instanceof check.
     */
    interface EpicIDContainer extends LoginMode {}

    /**
     * Stateless singletons: use INSTANCE. Equality is by type, so any instance of the same class
     * compares equal.
     */
    @StabilityInferred(parameters = 1)
    public static final class UsernamePassword implements LoginMode {
        public static final int $stable = 0;
        public static final UsernamePassword INSTANCE = new UsernamePassword();

        private UsernamePassword() {
        }

        @NotNull
        @Override
        public String toString() {
            return "UsernamePassword";
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof UsernamePassword;
        }

        /**
         * Fixed constant consistent with the type-only equals; every instance hashes the same.
         */
        @Override
        public int hashCode() {
            return -1979957918;
        }
    }

    /**
     * Chosen when secondary login methods apply or after a passkey reauthentication on MyChart
     * Central.
     */
    @StabilityInferred(parameters = 1)
    public static final class Secondary implements LoginMode {
        public static final int $stable = 0;
        public static final Secondary INSTANCE = new Secondary();

        private Secondary() {
        }

        @NotNull
        @Override
        public String toString() {
            return "Secondary";
        }

        @Override
        public boolean equals(@Nullable Object other) {
            return other instanceof Secondary;
        }

        @Override
        public int hashCode() {
            return -287646013;
        }
    }

    @StabilityInferred(parameters = 1)
    public static final class EpicID implements LoginMode.EpicIDContainer {
        public static final int $stable = 0;
        public static final EpicID INSTANCE = new EpicID();

        private EpicID() {
        }

        @NotNull
        @Override
        public String toString() {
            return "EpicID";
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof EpicID;
        }

        @Override
        public int hashCode() {
            return 232465393;
        }
    }

    /**
     * Hides every login input. Used for a null login, or when username/password login is not
     * allowed and no other mode applies.
     */
    @StabilityInferred(parameters = 1)
    public static final class HideAll implements LoginMode {
        public static final int $stable = 0;
        public static final HideAll INSTANCE = new HideAll();

        private HideAll() {
        }

        @NotNull
        @Override
        public String toString() {
            return "HideAll";
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof HideAll;
        }

        @Override
        public int hashCode() {
            return 1074035214;
        }
    }

    @StabilityInferred(parameters = 1)
    public static final class OneField implements LoginMode.EpicIDContainer {
        public static final int $stable = 0;
        public static final OneField INSTANCE = new OneField();

        private OneField() {
        }

        @NotNull
        @Override
        public String toString() {
            return "OneField";
        }

        @Override
        public boolean equals(Object other) { return other instanceof OneField; }

        @Override
        public int hashCode() { return -1606140155; }
    }

    @StabilityInferred(parameters = 1)
    public static final class Local implements LoginMode.EpicIDContainer {
        public static final int $stable = 0;
        public static final Local INSTANCE = new Local();

        private Local() {
        }

        @NotNull
        @Override
        public String toString() {
            return "Local";
        }

        @Override
        public boolean equals(Object other) { return other instanceof Local; }

        @Override
        public int hashCode() { return 1676495930; }
    }
}
