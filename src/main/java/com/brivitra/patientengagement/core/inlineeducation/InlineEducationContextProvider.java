package com.brivitra.patientengagement.core.inlineeducation;

import com.brivitra.patientengagement.core.session.IPEPatient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inline Education:
 * Class for managing inline education details throughout the lifetime of the application
 */
public class InlineEducationContextProvider {

    private static InlineEducationContextProvider sInlineEducationContextProviderInstance;
    private Map<String, InlineEducationType> _availableContexts;

    public enum InlineEducationType {
        /**
         * The numeric values are not unique: ORP_PROCEDURES and EAP_PROCEDURES share 3, so lookup
         * by value always returns ORP_PROCEDURES. INI codes also repeat across types.
         */
        DIAGNOSES("LPL", 1), MEDICATIONS("ORD", 2), ORP_PROCEDURES("ORP", 3), EAP_PROCEDURES("EAP", 3), LAB_RESULTS("ORD", 4),
        ALLERGIES("LPL", 5), IMMUNIZATIONS("LIM", 6), KEYWORD_DIAGNOSES("LPL", 7), KEYWORD_LAB_RESULTS("ORD", 8);

        private final String _ini;
        /**
         * Used as the lookup key in getEnum and, as a string, as the key of the available-contexts
         * map.
         */
        private int _value;

        InlineEducationType(String iniValue, int value) {
            _ini = iniValue;
            _value = value;
        }

        public String getINI() {
            return _ini;
        }

        public int getValue() {
            return _value;
        }

        public String getStringValue() {
            return String.valueOf(_value);
        }

        static public InlineEducationType getEnum(int key) {
            for (InlineEducationType c : InlineEducationType.values()) {
                if (c.getValue() == key) return c;
            }
            // Returns null for unknown values, and callers must check for it.
            return null;
        }
    }

    private InlineEducationContextProvider() {
        this._availableContexts = new HashMap<>();
    }

    /**
     * Lazily created singleton; not synchronized.
     */
    public static InlineEducationContextProvider getInlineEducationContextProviderInstance() {
        if (sInlineEducationContextProviderInstance == null) {
            sInlineEducationContextProviderInstance = new InlineEducationContextProvider();
        }

        return sInlineEducationContextProviderInstance;
    }

    /**
     *
     * @param inlineEducationType Inline Education context type
     * @param patient patient on which we are checking security points related to the
     *                passed context.
     * @return true if the patient has the security points the context needs, or if it needs none;
     *         false if the patient is null.
     */
    public static boolean hasSecurityPointForContext(InlineEducationType inlineEducationType, IPEPatient patient) {
        if (patient == null) {
            return false;
        }

        // Types without a listed security point are always allowed. A null type throws here, since
        // switching on a null enum fails.
        switch (inlineEducationType) {
            case ALLERGIES:
                return patient.hasSecurityPoint("ALLERGYCONTENT");
            case IMMUNIZATIONS:
                return patient.hasSecurityPoint("IMMUNIZATIONCONTENT");
            case LAB_RESULTS:
                return patient.hasSecurityPoint("LABCPTDETAILS");
            case DIAGNOSES:
                return patient.hasSecurityPoint("ICDDETAILS");
            case KEYWORD_DIAGNOSES:
                return patient.hasSecurityPoint("KEYWORDSEARCH");
            case KEYWORD_LAB_RESULTS:
                return (patient.hasSecurityPoint("KEYWORDSEARCH") && patient.hasSecurityPoint("LABCPTDETAILS"));
            case MEDICATIONS:
            case ORP_PROCEDURES:
            case EAP_PROCEDURES:
            default:
                return true;
        }
    }

    /**
     * Dropping the instance discards the available contexts, and the next getter call builds an
     * empty provider.
     */
    public static void resetContextState() {
        if (sInlineEducationContextProviderInstance != null) {
            sInlineEducationContextProviderInstance = null;
        }
    }

    /**
     * Returns true if the passed in context is among the available contexts.
     *
     * @param context Inline education context type.
     * @return true if the passed in context is available, otherwise it is false.
     */
    public boolean isContextAvailable(InlineEducationType context) {
        // Looked up by the numeric value as a string, for example DIAGNOSES checks key "1", so
        // keys must be stored in exactly that form.
        return _availableContexts.size() > 0 && _availableContexts.containsKey(context.getStringValue());
    }

    public void setAvailableContexts(List<String> availableContexts) {
        // Replaces rather than merges; a null list leaves no contexts available.
        _availableContexts.clear();
        if (availableContexts != null) {
            for (String context : availableContexts) {
                // Integer.valueOf throws NumberFormatException for non-numeric entries, which
                // aborts the loop after the map was cleared. Unknown numbers are skipped. The raw
                // string is the key, so "01" would be stored but never match "1".
                InlineEducationType inlineEducationType = InlineEducationType.getEnum(Integer.valueOf(context));
                if (inlineEducationType != null) {
                    _availableContexts.put(context, inlineEducationType);
                }
            }
        }
    }
}
