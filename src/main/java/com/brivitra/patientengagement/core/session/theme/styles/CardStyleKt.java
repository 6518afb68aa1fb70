package com.brivitra.patientengagement.core.session.theme.styles;

import com.brivitra.patientengagement.core.utilities.color.ColorUtils;
import com.brivitra.patientengagement.core.utilities.color.HexColorFormat;

public final class CardStyleKt {
    /**
     * Parses a hex color string into a color int, or null if it cannot be parsed.
     */
    static final Integer hexToColor(String hex) {
        // Parses with the RRGGBBAA layout, so in an eight-digit string alpha comes last, not
        // first.
        return ColorUtils.Companion.hexToColor(hex, HexColorFormat.RRGGBBAA);
    }
}
