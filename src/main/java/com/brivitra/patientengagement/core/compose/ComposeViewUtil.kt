package com.brivitra.patientengagement.core.compose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.platform.InspectionModeKt;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.compat.CompatibilityExtensionsKt;

import kotlin.jvm.JvmName;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the Compose helpers for this file as static methods, so Java callers can reach them
 * without an instance.
 */
public final class ComposeViewUtilKt {
    /**
     * Returns the placeholder bitmap from the application resources.
     * If the preview is in inspection mode, it returns the placeholder bitmap. Otherwise, it returns null.
     */
    @Composable
    @JvmName(name = "getPlaceholderBitmap")
    @Nullable
    public static final Bitmap getPlaceholderBitmap(@Nullable Composer $composer, int $changed) {
        // The start and end replace-group calls must stay paired on every path, otherwise the
        // composer's group stack becomes corrupt.
        $composer.startReplaceGroup(752389478);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(752389478, $changed, -1, "com.brivitra.patientengagement.core.compose.<get-placeholderBitmap> (ComposeViewUtil.kt:14)");
        }
        Context context = (Context)$composer.consume(AndroidCompositionLocals_androidKt.getLocalContext());
        // Yields null when the resource is not a BitmapDrawable, and the next line handles that
        // case.
        BitmapDrawable drawable = (BitmapDrawable) CompatibilityExtensionsKt.getDrawableTypeCompat(context, R.drawable.beaker, BitmapDrawable.class);
        Bitmap bitmap = drawable != null ? drawable.getBitmap() : null;
        // Only inspection mode (the preview tool) gets the bitmap; at runtime this is always null,
        // so real screens load their own image.
        Bitmap placeholderBitmap = bitmap != null && ((Boolean)$composer.consume(InspectionModeKt.getLocalInspectionMode())).booleanValue() ? bitmap : null;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        // Runs after the trace end so the groups close in the reverse order they were opened.
        $composer.endReplaceGroup();
        return placeholderBitmap;
    }
}
