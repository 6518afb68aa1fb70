package com.brivitra.patientengagement.core.session.theme.styles;

import com.brivitra.patientengagement.core.utilities.color.ColorUtils;
import com.brivitra.patientengagement.core.utilities.color.HexColorFormat;

public final class TextStyleKt {
    /**
     * Parses a hex color string into a color int, or null if it cannot be parsed.
     */
    static final Integer hexToColor(String hex) {
        // Parses the same way as the card helper (RRGGBBAA), so text and card colors read hex
        // strings alike.
        return ColorUtils.Companion.hexToColor(hex, HexColorFormat.RRGGBBAA);
    }
}
