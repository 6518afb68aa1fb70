/*
 * Abstract step that derives a new Matrix, paired with a String, from a parent matrix.
 */
package com.brivitra.patientengagement.svgrasterizer.transforms;

import android.graphics.Matrix;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public abstract class Transform {

    public abstract @NotNull Pair<Matrix, String> transform(@NotNull Matrix parentTransform);
}
