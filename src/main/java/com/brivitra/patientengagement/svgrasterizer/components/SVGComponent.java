/*
 * Abstract base for drawable SVG elements, holding an optional id fixed at construction.
 * Subclasses render onto a canvas through draw, which receives the parent bounds, the document,
 * its definitions and inherited presentation attributes, and may return a nullable string.
 */
package com.brivitra.patientengagement.svgrasterizer.components;

import android.graphics.Rect;

import com.brivitra.patientengagement.svgrasterizer.ISVGCanvas;
import com.brivitra.patientengagement.svgrasterizer.SVGDefinition;
import com.brivitra.patientengagement.svgrasterizer.SVGFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SVGComponent {

    @Nullable
    private final String id;

    public SVGComponent(@Nullable String id) {
        this.id = id;
    }

    @Nullable
    public final String getId() {
        return id;
    }

    @Nullable
    public abstract String draw(@NotNull ISVGCanvas canvas, @Nullable Rect parentBounds, @NotNull SVGFile svg, @NotNull SVGDefinition svgDefinition, @Nullable PresentationAttributes parentAttributes);
}
