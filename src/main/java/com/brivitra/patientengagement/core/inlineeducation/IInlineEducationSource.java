package com.brivitra.patientengagement.core.inlineeducation;

import androidx.annotation.NonNull;

/**
 * Inline Education:
 * Interface for a class that can provide inline education context info for PE's Education endpoints.
 */
public interface IInlineEducationSource {
    /**
     * Identifies which education type this source describes; it must match a type the server
     * reports available.
     */
    @NonNull
    InlineEducationContextProvider.InlineEducationType getInlineEducationContext();

    /**
     * Reports whether this source has education content to offer.
     */
    boolean hasEducationSource();

    /**
     * Context identifier sent to the education endpoint; must not be null.
     */
    @NonNull
    String getInlineEducationContextID();

    /**
     * Search term for keyword-based types; must not be null.
     */
    @NonNull
    String getInlineEducationSearchTerm();
}
