/*
 * Serializable loader that fetches data for a deep link and reports the outcome as a Boolean to a
 * listener. It can also derive a modified link from an original.
 */
package com.brivitra.patientengagement.core.deeplink;

import java.io.Serializable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface IDeepLinkLoader extends Serializable {
    void getData(@NotNull IDeepLink deepLink, @NotNull Function1<?super Boolean, Unit> onDataLoadedListener);

    @NotNull
    IDeepLink modify(@NotNull IDeepLink original);
}
