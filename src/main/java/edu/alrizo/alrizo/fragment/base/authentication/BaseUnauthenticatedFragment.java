package edu.alrizo.alrizo.fragment.base.authentication;

import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.library.model.response.MobileResponse;

/**
 * A screen open to everyone (content, search, the ask to sign in): it never asks for sign-in
 * before loading.
 */
public class BaseUnauthenticatedFragment<T extends MobileResponse<?>> extends BaseFragment<T> {

    @Override
    public boolean isLoginNeeded() {
        return false;
    }
}
