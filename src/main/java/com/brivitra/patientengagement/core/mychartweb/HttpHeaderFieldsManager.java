package com.brivitra.patientengagement.core.mychartweb;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the extra HTTP header fields that the app adds to every MyChart web request.
 */
public class HttpHeaderFieldsManager {
    /**
     * Headers that the web session sets itself, which the app may not replace.
     */
    private static final List<String> RESERVED_HEADER_FIELDS = Arrays.asList(
            "authorization", "cookie", "host", "content-length", "content-type", "user-agent");

    private static HttpHeaderFieldsManager _instance;

    private final Map<String, String> _httpHeaderFields = new HashMap<>();

    private HttpHeaderFieldsManager() {
    }

    public static synchronized HttpHeaderFieldsManager getInstance() {
        if (_instance == null) {
            _instance = new HttpHeaderFieldsManager();
        }
        return _instance;
    }

    /**
     * @return A copy of the header fields, by name.
     */
    public synchronized Map<String, String> getAllHttpHeaderFields() {
        return new HashMap<>(_httpHeaderFields);
    }

    public boolean isHttpHeaderFieldAllowed(String name) {
        return !StringUtils.isNullOrWhiteSpace(name) && !RESERVED_HEADER_FIELDS.contains(name.trim().toLowerCase(Locale.US));
    }

    /**
     * @return true if the header field was stored, false if its name is not allowed
     */
    public synchronized boolean setHttpHeaderField(String name, String value) {
        if (!isHttpHeaderFieldAllowed(name) || value == null) {
            return false;
        }
        _httpHeaderFields.put(name, value);
        return true;
    }

    public synchronized void removeHttpHeaderField(String name) {
        _httpHeaderFields.remove(name);
    }

    public synchronized void removeAllHttpHeaderFields() {
        _httpHeaderFields.clear();
    }
}
