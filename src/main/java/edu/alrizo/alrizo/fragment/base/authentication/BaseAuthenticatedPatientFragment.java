package edu.alrizo.alrizo.fragment.base.authentication;

import edu.alrizo.library.model.response.MobileResponse;

/**
 * A screen of one patient's record: besides a signed-in user it needs the patient being viewed,
 * which signing in selects.
 */
public class BaseAuthenticatedPatientFragment<T extends MobileResponse<?>> extends BaseAuthenticatedFragment<T> {

    @Override
    public boolean isLoginNeeded() {
        return super.isLoginNeeded() || getCurrentPatient() == null;
    }
}
