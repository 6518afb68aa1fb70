/*
 * Describes a serializable deep link made of a URL, a set of launch options and a map of keyed
 * Serializable parameters, where the options and parameters can be replaced through setters.
 * copyWithNewUrl yields a link for a different URL, and setExternalOrgInfo accepts organization
 * info that may be null.
 */
package com.brivitra.patientengagement.core.deeplink;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.JvmName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IDeepLink extends Serializable {
    /**
     * Keeps the JVM method name getLaunchOptions for Java callers.
     */
    @JvmName(name = "getLaunchOptions")
    @NotNull
    Set<DeepLinkOption> getLaunchOptions();

    void setExternalOrgInfo(@Nullable IOrganizationInfo orgInfo);

    @NotNull
    String getUrl();

    @NotNull
    Map<DeepLinkParam, Serializable> getParams();

    @NotNull
    IDeepLink copyWithNewUrl(@NotNull String newUrl);

    void setOptions(@NotNull Set<DeepLinkOption> options);

    void setParams(@NotNull Map<DeepLinkParam, Serializable> params);
}
