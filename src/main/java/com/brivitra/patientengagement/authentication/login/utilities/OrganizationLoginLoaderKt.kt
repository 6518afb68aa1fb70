/*
 * Extension functions that copy login configuration and theme data onto an OrganizationLogin. The
 * two applyConfig overloads accept the two config formats. The InFo response supplies ready banner
 * texts, feature objects, support features, prelogin feature flags and optional theme settings.
 * The XML configuration file holds localized strings, which are resolved with the given language.
 * Both overloads start with clearOutAllInfo, so each call replaces earlier config instead of
 * merging into it.
 */
@file:JvmName("OrganizationLoginLoaderKt")

package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import com.brivitra.patientengagement.authentication.login.models.AvailablePreloginFeatures
import com.brivitra.patientengagement.authentication.login.models.Banner
import com.brivitra.patientengagement.authentication.login.models.BannerType
import com.brivitra.patientengagement.authentication.login.models.GetLoginInformationResponse
import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.models.SupportedPreloginFeatures
import com.brivitra.patientengagement.authentication.login.models.configparser.InfoBanner
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.util.getRefApi
import com.brivitra.patientengagement.core.session.IPETheme

/**
 * Each optional part of the response is applied only when present; a null banner, feature list or
 * method list leaves that part empty after the reset.
 */
fun OrganizationLogin.applyConfig(context: Context, config: GetLoginInformationResponse, language: String) {
    this.clearOutAllInfo()

    if (config.getBanner() != null) {
        val banner: Banner = config.getBanner()!!

        if (banner.getShortText() != null) {
            this.setInfoBannerShortText(banner.getShortText()!!)
        }

        if (banner.getLongText() != null) {
            // Passes true here, whereas the XML overload passes false to the same setter.
            this.setInfoBannerLongText(banner.getLongText()!!, true)
        }

        if (banner.getFeature() != null) {
            this.setInfoBannerFeature(banner.getFeature()!!)
        }

        // The numeric banner type from the response is mapped through BannerType.fromInt.
        this.setBannerType(BannerType.fromInt(banner.getBannerType()))
    }

    if (config.getFeatures() != null) {
        for (feature in config.getFeatures()!!) {
            this.addLoginFeature(feature)
        }
    }

    if (config.getMethods() != null) {
        for (method in config.getMethods()!!) {
            this.addLoginMethod(method)
        }
    }

    if (config.getSupportFeatures() != null) {
        for (feature in config.getSupportFeatures()!!) {
            this.addSupportFeature(feature)
        }
    }

    // Prelogin features are replaced on every call, even when the response lists none.
    this.setPreloginFeatures(AvailablePreloginFeatures(config.getAvailablePreloginFeatures()))
    val hasCentralOn: Boolean? = this.getPreloginFeatures()?.isPreloginFeatureAvailable(
        SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON)
    val hasCentralNative: Boolean? = this.getPreloginFeatures()?.isPreloginFeatureAvailable(
        SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL)

    // The central config is copied only when the CENTRAL_ON flag is true and the CENTRAL flag is
    // exactly false. For example, true/true leaves the phonebook entry unchanged, and so does a
    // null feature set, where both values are null.
    if (hasCentralOn == true && hasCentralNative == false) {
        val centralConfig = config.getMyChartCentralPreloginConfig()
        if (centralConfig != null) {
            this.getPhonebookEntry().setCentralConfig(centralConfig)
        }
    }

    // Theme settings are turned into an IPETheme through the ref component. If that component is
    // unavailable, the theme is skipped while the rest of the config stays applied.
    if (config.hasThemeData()) {
        config.getThemeSettings()?.let {
            val refAPI: IMyChartRefComponentAPI? = getRefApi()
            if (refAPI != null) {
                val theme: IPETheme = refAPI.getMyChartTheme(language, it, "default", this.getPhonebookEntry().isInPreferredList,
                    this.getPhonebookEntry())
                // Unlike applyTheme, this path also stores the theme on the phonebook entry.
                this.getPhonebookEntry().setTheme(theme)
                this.setLoginTheme(LoginTheme(context, theme))
                this.setBackgroundImageUrl(theme.getBackgroundImageUrl())
            }
        }
    }
}

/**
 * The XML overload sets only the banner, features and login methods; prelogin features, support
 * features, central config and theme are not touched here.
 */
fun OrganizationLogin.applyConfig(config: LoginConfigurationFile, language: String) {
    this.clearOutAllInfo()

    if (config.infoBanner != null) {
        val banner: InfoBanner = config.infoBanner!!

        if (banner.shortText != null) {
            // Localized text is resolved for language at apply time, so showing another language
            // takes a new apply call.
            this.setInfoBannerShortText(banner.shortText!!.getString(language))
        }

        if (banner.longText != null) {
            this.setInfoBannerLongText(banner.longText!!.getString(language), false)
        }

        if (banner.feature != null) {
            this.setInfoBannerFeature(LoginFeature(banner.feature!!, language))
        }

        // The XML only distinguishes warning banners from info banners.
        this.setBannerType(if (banner.isWarningBanner) BannerType.WARNING else BannerType.INFO)
    }

    config.features?.let {
        for (feature in it.features) {
            this.addLoginFeature(LoginFeature(feature, language))
        }
    }

    config.loginMethods?.let {
        // Login methods are read from the features list of the loginMethods section.
        for (method in it.features) {
            this.addLoginMethod(LoginMethod(method, language))
        }
    }
}

/**
 * Sets the login's theme and background image but, unlike the InFo applyConfig, not the phonebook
 * entry's theme.
 */
fun OrganizationLogin.applyTheme(context: Context, theme: IPETheme) {
    this.setLoginTheme(LoginTheme(context, theme))
    this.setBackgroundImageUrl(theme.getBackgroundImageUrl())
}

/**
 * Resets all config-derived info; the loader uses it when a server publishes no config file.
 */
fun OrganizationLogin.clearConfig() {
    this.clearOutAllInfo()
}
