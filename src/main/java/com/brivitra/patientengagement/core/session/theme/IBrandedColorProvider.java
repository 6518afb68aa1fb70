package com.brivitra.patientengagement.core.session.theme;

import com.brivitra.patientengagement.core.session.IPETheme;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies branded colors for a theme; null signals that no value is available for the requested
 * color.
 */
public interface IBrandedColorProvider {
    /**
     * Get Integer value for a {@link IPETheme.BrandedColor}.
     *
     * @param color {@link IPETheme.BrandedColor} value whose value should be retrieved.
     * @return The ARGB color corresponding to the given enum value.
     */
    @Nullable
    Integer getBrandedColor(@NotNull IPETheme.BrandedColor color);
}
