package edu.alrizo.alrizo.theme;

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.ui.graphics.ColorKt;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

/**
 * Top-level holder for the inverse color palettes and the composition local that hands one down
 * the Compose tree.
 */
public final class MdsInversePaletteKt {
    @NotNull
    public static final ProvidableCompositionLocal<MdsInversePalette> localColorInversePalette;
    @NotNull
    public static final MdsInversePalette lightMdsInversePalette = new MdsInversePalette(ColorKt.Color(4294967295L),
            ColorKt.Color(4285098345L),
            ColorKt.Color(4292997375L),
            ColorKt.Color(4287415807L),
            ColorKt.Color(4278230238L),
            ColorKt.Color(4285098345L),
            ColorKt.Color(4278225868L),
            ColorKt.Color(4278214033L),
            ColorKt.Color(4294967295L),
            ColorKt.Color(4285098345L),
            ColorKt.Color(4292997375L),
            ColorKt.Color(4287415807L),
            ColorKt.Color(4294967295L),
            ColorKt.Color(4285098345L),
            ColorKt.Color(4292997375L),
            ColorKt.Color(4287415807L),
            ColorKt.Color(4294967295L),
            ColorKt.Color(4294967295L),
            ColorKt.Color(4278716424L),
            ColorKt.Color(4294967295L),
            ColorKt.Color(4278212536L),
            ColorKt.Color(4278212536L),
            ColorKt.Color(4285098345L),
            ColorKt.Color(4279464405L),
            ColorKt.Color(4278199363L),
            ColorKt.Color(4294967295L),
            ColorKt.Color(4285098345L),
            ColorKt.Color(4292997375L),
            ColorKt.Color(4287415807L),
            ColorKt.Color(4294967295L),
            ColorKt.Color(4285098345L),
            ColorKt.Color(4292997375L),
            ColorKt.Color(4287415807L),
            ColorKt.Color(4294967295L),
            ColorKt.Color(4290930905L),
            ColorKt.Color(4278716424L),
            ColorKt.Color(4294967295L),
            ColorKt.Color(4294967295L),
            ColorKt.Color(4294967295L),
            ColorKt.Color(4294967295L),
            ColorKt.Color(4292051407L),
            ColorKt.Color(2046820352), null);
    @NotNull
    public static final MdsInversePalette darkMdsInversePalette = new MdsInversePalette(ColorKt.Color(4278212536L),
            ColorKt.Color(4288519581L),
            ColorKt.Color(4279464405L),
            ColorKt.Color(4278199363L),
            ColorKt.Color(4278206849L),
            ColorKt.Color(4288519581L),
            ColorKt.Color(4291158777L),
            ColorKt.Color(4287614454L),
            ColorKt.Color(4278716424L),
            ColorKt.Color(4288519581L),
            ColorKt.Color(4278212536L),
            ColorKt.Color(4278207356L),
            ColorKt.Color(4278716424L),
            ColorKt.Color(4288519581L),
            ColorKt.Color(4278212536L),
            ColorKt.Color(4278207356L),
            ColorKt.Color(4278212536L),
            ColorKt.Color(4294967295L),
            ColorKt.Color(4294967295L),
            ColorKt.Color(4278716424L),
            ColorKt.Color(4289714175L),
            ColorKt.Color(4289714175L),
            ColorKt.Color(4288519581L),
            ColorKt.Color(4287415807L),
            ColorKt.Color(4285380095L),
            ColorKt.Color(4278716424L),
            ColorKt.Color(4288519581L),
            ColorKt.Color(4278212536L),
            ColorKt.Color(4278207356L),
            ColorKt.Color(4278212536L),
            ColorKt.Color(4288519581L),
            ColorKt.Color(4279464405L),
            ColorKt.Color(4278199363L),
            ColorKt.Color(4278716424L),
            ColorKt.Color(4284940417L),
            ColorKt.Color(4294967295L),
            ColorKt.Color(4278716424L),
            ColorKt.Color(4278716424L),
            ColorKt.Color(4294967295L),
            ColorKt.Color(4278716424L),
            ColorKt.Color(4292051407L),
            ColorKt.Color(2046820352), null);

    @NotNull
    public static final MdsInversePalette getLightMdsInversePalette() {
        return lightMdsInversePalette;
    }

    @NotNull
    public static final ProvidableCompositionLocal<MdsInversePalette> getLocalColorInversePalette() {
        return localColorInversePalette;
    }

    @NotNull
    public static final MdsInversePalette getDarkMdsInversePalette() {
        return darkMdsInversePalette;
    }

    // Palette built entirely from the constructor's default values.
    public static final MdsInversePalette createDefaultPalette() {
        return new MdsInversePalette(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, -1, 1023, null);
    }

    static {
        ProvidableCompositionLocal<MdsInversePalette> staticCompositionLocalOf;
        // Fallback used only when no provider supplies a palette; a fresh default palette is built
        // on each read of that fallback.
        staticCompositionLocalOf = CompositionLocalKt.staticCompositionLocalOf(new Function0<MdsInversePalette>() {
            @Override
            public final MdsInversePalette invoke() {
                MdsInversePalette createDefaultPalette;
                createDefaultPalette = MdsInversePaletteKt.createDefaultPalette();
                return createDefaultPalette;
            }
        });
        localColorInversePalette = staticCompositionLocalOf;
    }
}
