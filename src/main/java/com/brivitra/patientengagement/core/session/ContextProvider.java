package com.brivitra.patientengagement.core.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The ContextProvider is to be used to get and update organizations, users, patients, and encounters
 * and to provide context information for individual pages within the app
 */

public class ContextProvider {
    /**
     * This is an eagerly created singleton, so get() never returns null. The maps are not
     * synchronized.
     */
    private static final ContextProvider sContextProvider = new ContextProvider();

    private IPEOrganization _organization;
    private HashMap<IPEOrganization, List<IPEUser>> _users;
    private HashMap<IPEUser, List<IPEPatient>> _patients;
    private HashMap<IPEPatient, List<IPEEncounter>> _encounters;

    public static ContextProvider get() {
        return sContextProvider;
    }

    /**
     * Method to determine the current theme from the ContextProvider
     *
     * @return The current organization's theme if it can be found.
     */
    @Nullable
    public static IPETheme getThemeForCurrentOrganization() {
        // A null check at any link of the chain returns null and avoids a NullPointerException.
        // The theme comes from the organization that getContext() returns.
        return (get() == null || get().getContext() == null || get().getContext().getOrganization() == null) ? null : get().getContext().getOrganization().getTheme();
    }

    /**
     * Reset all cached identities
     */
    public void clearContext() {
        _organization = null;
        // The maps are emptied rather than replaced, so the same map instances live as long as the
        // singleton.
        _users.clear();
        _patients.clear();
        _encounters.clear();
    }

    /**
     * Get the encounter for the provided organization ID, user ID, patient ID, and encounter ID so long as this ID has
     * been loaded in the Context Provider
     *
     * @param organizationId The organization's ID
     * @param userId The user's ID
     * @param patientId The patient's ID
     * @param encounterId The encounter's ID
     * @return The encounter if it has been loaded
     */
    @Nullable
    public IPEEncounter getEncounter(@Nullable String organizationId, @Nullable String userId, @Nullable String patientId, @Nullable String encounterId) {
        // Each level is looked up from its IDs. A mismatch at any level yields null lists, so the
        // method returns null.
        List<IPEEncounter> encounters = getEncounters(getOrganization(organizationId), getUser(organizationId, userId), getPatient(organizationId, userId, patientId));
        if(encounters != null) {
            for (IPEEncounter encounter : encounters) {
                if (StringUtils.isEqual(encounter.getIdentifier(), encounterId)) {
                    return encounter;
                }
            }
        }
        return null;
    }

    /**
     * Gets the list of encounters for the provided organization, user, and patient
     *
     * @param organization The organization
     * @param user The user
     * @param patient The patient
     * @return The encounters, if all are loaded if provided, Null otherwise
     */
    @Nullable
    public List<IPEEncounter> getEncounters(@Nullable IPEOrganization organization, @Nullable IPEUser user, @Nullable IPEPatient patient){
        if (organization == null || user == null || patient == null) {
            return null;
        }

        // Objects passed in are resolved against the cached ones by ID, so a lookup still works
        // with a different instance that has the same identifier.
        IPEOrganization org = getOrganization(organization.getIdentifier());
        if(org == null || getUser(org.getIdentifier(), user.getIdentifier()) == null) {
            return null;
        }
        IPEPatient pat = getPatient(org.getIdentifier(), user.getIdentifier(), patient.getIdentifier());
        if(pat == null) {
            return null;
        }
        // The map is keyed by the cached patient instance, so lookups depend on IPEPatient equals
        // and hashCode. The stored list is returned as-is, not copied.
        return _encounters.get(pat);
    }

    /**
     * Gets the organization corresponding to the input Organization ID if this currently loaded as the active
     * organization
     *
     * @param organizationId The organization ID
     * @return The identified Organization if found, null otherwise.
     */
    @Nullable
    public IPEOrganization getOrganization(@Nullable String organizationId) {
        // Only one organization is cached at a time. Any other ID, or null when no organization is
        // set, returns null.
        if(_organization != null && StringUtils.isEqual(organizationId, _organization.getIdentifier())) {
            return _organization;
        }
        return null;
    }

    /**
     * Gets the IPEPatient specified by the provided organization id, user id, and patient id if this information is currently stored as active
     * @param organizationId the Organization ID for which to search
     * @param userId the User ID for which to search
     * @param patientId the patient ID for which to search
     * @return the IPEPatient specified by this information, Null if this does not exist
     */
    @Nullable
    public IPEPatient getPatient(@Nullable String organizationId, @Nullable String userId, @Nullable String patientId) {
        List<IPEPatient> patients = getPatients(getOrganization(organizationId), getUser(organizationId, userId));

        if(patients != null) {
            for (IPEPatient patient : patients) {
                if (StringUtils.isEqual(patient.getIdentifier(), patientId)) {
                    return patient;
                }
            }
        }
        return null;
    }


    /**
     * Get the patients associated with the input organization and user
     *
     * @param organization The organization
     * @param user The user
     * @return The patients, if the organization and user are currently active; null otherwise
     */
    @Nullable
    public List<IPEPatient> getPatients(@Nullable IPEOrganization organization, @Nullable IPEUser user){
        if (organization == null || user == null)
            return null;

        IPEOrganization org = getOrganization(organization.getIdentifier());
        if(org == null) {
            return null;
        }
        IPEUser usr = getUser(org.getIdentifier(), user.getIdentifier());
        return (usr == null) ? null : _patients.get(usr);
    }

    /**
     * Gets the IPEUser object associated with the provided user ID
     * @param organizationId The organization ID
     * @param userId The user ID
     * @return The IPEUser, if the organization ID is the active organization and the User is currently loaded, null otherwise
     */
    @Nullable
    public IPEUser getUser(@Nullable String organizationId, @Nullable String userId) {
        IPEOrganization organization = getOrganization(organizationId);

        // A null userId always returns null, even when a user with a null identifier is cached.
        if(organization != null && userId != null && _users.containsKey(organization) && _users.get(organization) != null) {
            for (IPEUser user : _users.get(organization)) {
                if (StringUtils.isEqual(user.getIdentifier(), userId)) {
                    return user;
                }
            }
        }
        return null;
    }


    /**
     * Get the Users associated with the input organization
     *
     * @param organization The organization
     * @return The users associated with the provided organization
     */
    @Nullable
    public List<IPEUser> getUsers(@Nullable IPEOrganization organization) {
        if (organization == null) {
            return null;
        }
        IPEOrganization org = getOrganization(organization.getIdentifier());
        return (org == null) ? null :_users.get(org);
    }

    private ContextProvider() {
        _users = new HashMap<>();
        _patients = new HashMap<>();
        _encounters = new HashMap<>();
    }

    /**
     * This replaces the patient's encounter list outright, and passing null removes it. Nothing
     * happens unless the organization, user and patient are already cached, so updateOrganization,
     * updateUser and updatePatients must be called first.
     */
    public void updateEncounters(IPEOrganization organization, IPEUser user, IPEPatient patient, List<IPEEncounter> encounters) {
        if (organization == null || user == null || patient == null) return;

        if (getOrganization(organization.getIdentifier()) != null && getUser(organization.getIdentifier(), user.getIdentifier())  != null) {
            IPEPatient existingPatient = getPatient(organization.getIdentifier(), user.getIdentifier(), patient.getIdentifier());
            if (existingPatient != null) {
                if (_encounters.containsKey(existingPatient)) _encounters.remove(existingPatient);
                if (encounters != null)
                    _encounters.put(existingPatient, encounters);
            }
        }
    }

    public void updateOrganization(IPEOrganization organization) {
        // This does not clear the user, patient or encounter maps. Entries keyed by a previous
        // organization stay until clearContext is called.
        _organization = organization;
    }

    /**
     * This replaces the user's patient list, and null removes it. Nothing happens unless the
     * organization and user are already cached.
     */
    public void updatePatients(IPEOrganization organization, IPEUser user, List<IPEPatient> patients) {
        if (organization == null || user == null) return;

        if (getOrganization(organization.getIdentifier()) != null) {
            IPEUser existingUser = getUser(organization.getIdentifier(), user.getIdentifier());
            if (existingUser != null) {
                if (_patients.containsKey(existingUser)) _patients.remove(existingUser);
                if (patients != null)
                    _patients.put(existingUser, patients);
            }
        }
    }

    /**
     * This replaces the whole user list for the active organization, and null removes it. It is
     * ignored when the organization is not the active one.
     */
    public void updateUser(@Nullable IPEOrganization organization, @Nullable List<IPEUser> users){
        if (organization == null) {
            return;
        }

        IPEOrganization org = getOrganization(organization.getIdentifier());
        if(org != null) {
            if (_users.containsKey(org)) {
                _users.remove(org);
            }
            if (users != null) {
                _users.put(org, users);
            }
        }
    }

    @Nullable
    public OrganizationContext getContext() {
        // A new OrganizationContext is built on each call, holding only the ID.
        return (_organization != null) ? new OrganizationContext(_organization.getIdentifier()) : null;
    }

    @Nullable
    public List<UserContext> getContexts(@NonNull IPEOrganization organization) {
        if(organization == null) {
            return null;
        }

        IPEOrganization existingOrganization = getOrganization(organization.getIdentifier());
        if(existingOrganization == null || !_users.containsKey(existingOrganization) || _users.get(existingOrganization) == null) {
            return null;
        }
        // Users that no longer resolve by ID are skipped, so the result can be shorter than the
        // cached list, or empty.
        List<UserContext> userContexts = new ArrayList<>(_users.get(existingOrganization).size());
        for(IPEUser user : _users.get(existingOrganization)) {
            UserContext userContext = getContext(existingOrganization, user);
            if(userContext != null) {
                userContexts.add(userContext);
            }
        }

        return userContexts;
    }

    @Nullable
    public UserContext getContext(@Nullable IPEOrganization organization, @Nullable IPEUser user) {
        if(organization == null || user == null) {
            return null;
        }

        IPEOrganization existingOrganization = getOrganization(organization.getIdentifier());
        if (existingOrganization != null) {
            IPEUser existingUser = getUser(existingOrganization.getIdentifier(), user.getIdentifier());
            if (existingUser == null) {
                return null;
            }
            return new UserContext(existingOrganization.getIdentifier(), existingUser.getIdentifier());
        }

        return null;
    }

    @Nullable
    public PatientContext getContext(@Nullable IPEOrganization organization, @Nullable IPEUser user, @Nullable IPEPatient patient) {
        if(organization == null || user == null || patient == null) {
            return null;
        }

        IPEOrganization existingOrganization = getOrganization(organization.getIdentifier());
        if(existingOrganization != null) {
            IPEUser existingUser = getUser(existingOrganization.getIdentifier(), user.getIdentifier());
            if (existingUser != null) {
                IPEPatient existingPatient = getPatient(existingOrganization.getIdentifier(), existingUser.getIdentifier(), patient.getIdentifier());
                if (existingPatient != null) {
                    return new PatientContext(existingOrganization.getIdentifier(), existingUser.getIdentifier(), existingPatient.getIdentifier());
                }
            }
        }
        return null;
    }

    @Nullable
    public List<PatientContext> getContexts(IPEOrganization organization, IPEUser user) {
        if(organization == null || user == null) {
            return null;
        }

        IPEOrganization existingOrganization = getOrganization(organization.getIdentifier());
        if(existingOrganization == null) {
            return null;
        }

        // The variable name aside, this is an ordinary user lookup.
        IPEUser existingPseudo = getUser(existingOrganization.getIdentifier(), user.getIdentifier());
        if(existingPseudo == null || !_patients.containsKey(existingPseudo) || _patients.get(existingPseudo) == null) {
            return null;
        }

        List<PatientContext> patientContexts = new ArrayList<>(_patients.get(existingPseudo).size());
        for(IPEPatient patient : _patients.get(existingPseudo)) {
            PatientContext patientContext = getContext(existingOrganization, existingPseudo, patient);
            if(patientContext != null) {
                patientContexts.add(patientContext);
            }
        }

        return patientContexts;
    }

    public BedsideContext getContext(IPEOrganization organization, IPEUser user, IPEPatient patient, IPEEncounter encounter) {
        return (organization == null || user == null || patient == null || encounter == null) ? null : getContext(organization, user, patient, encounter.getIdentifier());
    }

    /**
     * Unlike the other overloads, this one has no null checks. A null organization, user or
     * patient throws a NullPointerException.
     */
    public BedsideContext getContext(IPEOrganization organization, IPEUser user, IPEPatient patient, String encounterId) {
        IPEOrganization existingOrganization = getOrganization(organization.getIdentifier());
        if(existingOrganization != null) {
            IPEUser existingUser = getUser(existingOrganization.getIdentifier(), user.getIdentifier());
            if (existingUser != null) {
                IPEPatient existingPatient = getPatient(existingOrganization.getIdentifier(), existingUser.getIdentifier(), patient.getIdentifier());
                if (existingPatient != null) {
                    IPEEncounter existingEncounter = getEncounter(existingOrganization.getIdentifier(), existingUser.getIdentifier(), existingPatient.getIdentifier(), encounterId);
                    if (existingEncounter != null) {
                        return new BedsideContext(existingOrganization.getIdentifier(), existingUser.getIdentifier(), existingPatient.getIdentifier(), existingEncounter.getIdentifier());
                    }
                }
            }
        }

        return null;
    }

    public List<BedsideContext> getContexts(IPEOrganization organization, IPEUser user, IPEPatient patient) {
        if(organization == null || user == null || patient == null) {
            return null;
        }

        IPEOrganization existingOrganization = getOrganization(organization.getIdentifier());
        if(existingOrganization == null) {
            return null;
        }

        IPEUser existingUser = getUser(existingOrganization.getIdentifier(), user.getIdentifier());
        if (existingUser == null) {
            return null;
        }
        IPEPatient existingPatient = getPatient(existingOrganization.getIdentifier(), existingUser.getIdentifier(), patient.getIdentifier());
        // This returns null, not an empty list, when no encounter list is stored for the patient.
        if (existingPatient == null || !_encounters.containsKey(existingPatient) || _encounters.get(existingPatient) == null) {
            return null;
        }

        List<BedsideContext> bedsideContexts = new ArrayList<>(_encounters.get(existingPatient).size());
        for(IPEEncounter encounter : _encounters.get(existingPatient)) {
            BedsideContext bedsideContext = getContext(existingOrganization, existingUser, existingPatient, encounter);
            if(bedsideContext != null) {
                bedsideContexts.add(bedsideContext);
            }
        }

        return bedsideContexts;
    }
}
