package com.brivitra.patientengagement.core.mychartweb;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the names of the cookies that are kept when a MyChart web session clears its cookies.
 */
public class CookieAllowListManager {
    private static CookieAllowListManager _instance;

    private final Set<String> _cookiesInAllowList = new HashSet<>();

    private CookieAllowListManager() {
    }

    public static synchronized CookieAllowListManager getInstance() {
        if (_instance == null) {
            _instance = new CookieAllowListManager();
        }
        return _instance;
    }

    public synchronized void addCookieToAllowList(String cookieName) {
        _cookiesInAllowList.add(cookieName);
    }

    public synchronized void removeCookieFromAllowList(String cookieName) {
        _cookiesInAllowList.remove(cookieName);
    }

    public synchronized void clearAllCookiesFromAllowList() {
        _cookiesInAllowList.clear();
    }

    /**
     * @return A copy of the names of the cookies on the allow list
     */
    public synchronized Set<String> getCookiesInAllowList() {
        return new HashSet<>(_cookiesInAllowList);
    }
}
