package com.brivitra.patientengagement.homepage.header.webservice

import com.brivitra.patientengagement.core.session.SupportedFeature

/**
 * Data class for fun facts
 *
 * @property fact ID of the string to display
 * @property img ID of the image to display next to the string
 * @property altText ID of the string to use as content description for the image
 * @property isMyChartHint Is this a myChart hint or a fun fact
 * @property buttonText ID of the string to use as the link text
 * @property deepLink The path for link pressed
 * @property featureCheck The SupportedFeature to use for checking patient supported features
 * @property checkMenu a flag to enable/disable check of user in menu. By default this flag for fun fact is disabled.
 * @property proxyContext a flag to show menu for proxies. By default it is disabled.
 */
data class FunFact(
        val fact: Int,
        val img: Int,
        val altText: Int?,
        val isMyChartHint: Boolean,
        val buttonText: Int? = null,
        val deepLink: String? = null,
        val featureCheck: SupportedFeature? = null,
        val checkMenu: Boolean = false,
        val proxyContext: Boolean = false)
