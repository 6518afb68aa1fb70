/*
 * Contract for holding the current identity, patient and existing-user records, each settable
 * individually (null allowed) or reset through clearIdentities, plus a validity check over the
 * stored state.
 */
package edu.alrizo.alrizo.utility.authentication;

import edu.alrizo.alrizo.data.model.Identity;
import edu.alrizo.alrizo.data.model.Patient;
import edu.alrizo.alrizo.model.ExistingUser;

import org.jetbrains.annotations.Nullable;

public interface IdentityManager {
    void clearIdentities();
    void updateIdentity(@Nullable Identity identity);
    void updatePatient(@Nullable Patient patient);
    void updateExistingUser(@Nullable ExistingUser existingUser);
    @Nullable Identity getIdentity();
    @Nullable ExistingUser getExistingUser();
    @Nullable Patient getPatient();
    boolean isValidState();
}
