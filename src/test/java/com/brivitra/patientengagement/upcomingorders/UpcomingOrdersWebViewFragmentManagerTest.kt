/*
 * Replaces the registered deep-link component with a java.lang.reflect.Proxy fake for each test,
 * then feeds page URIs to shouldOverrideAllowedPageLoad. The fake records each
 * constructEpicHttpDeepLink call's feature and parameters in built, and answers with another proxy
 * link. It also records each executed link in executed. setUp must run before each test and
 * restore after it, because the provider's map is changed by reflection and the earlier entry
 * comes back only from saved.
 */
package com.brivitra.patientengagement.upcomingorders

import android.net.Uri
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IComponentAPI
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/** The upcoming orders page hands its ticket links to scheduling, built from the link's parameters. */
@RunWith(RobolectricTestRunner::class)
class UpcomingOrdersWebViewFragmentManagerTest {
    private val built = mutableListOf<Pair<Any?, Map<*, *>?>>()
    private val executed = mutableListOf<Any?>()

    @Before
    fun setUp() {
        // The registered proxy reads handler at each call, so it reaches the closure set here,
        // which writes to this test instance's lists.
        handler = { name, args ->
            when (name) {
                "constructEpicHttpDeepLink" -> {
                    built.add(args[0] to args[1] as Map<*, *>?)
                    // The returned link answers only getUrl, so the test can tell that the
                    // executed link is the one built here.
                    proxy(IDeepLink::class.java) { n, _ -> if (n == "getUrl") "epichttp://scheduling" else null }
                }
                "execute" -> { executed.add(args[1]); true }
                else -> null
            }
        }
        // The app's Application registers the real deep-link component in the same process: the fake stands in for it here.
        saved = registry().remove(ComponentAPIKey.DeepLinkManager)
        ComponentAPIProvider.componentAPIProvider.register(ComponentAPIKey.DeepLinkManager,
            proxy(IDeepLinkComponentAPI::class.java) { n, a -> handler(n, a) })
    }

    private var saved: IComponentAPI? = null

    /**
     * Reaches the provider's private componentAPIs map by reflection, so entries can be removed
     * and put back directly.
     */
    @Suppress("UNCHECKED_CAST")
    private fun registry() = ComponentAPIProvider::class.java.getDeclaredField("componentAPIs")
        .apply { isAccessible = true }.get(ComponentAPIProvider.componentAPIProvider) as HashMap<ComponentAPIKey, IComponentAPI>

    @After
    fun restore() {
        registry().remove(ComponentAPIKey.DeepLinkManager)
        // Puts an entry back only if setUp found one; otherwise the key stays absent.
        saved?.let { registry()[ComponentAPIKey.DeepLinkManager] = it }
    }

    @Test
    fun ticketLinkOpensSchedulingForThatTicket() {
        // mode=tickets marks a ticket link. Only workflow=ticket and the tktId are expected as
        // parameters, so other=1 is left out.
        val uri = Uri.parse("https://127.0.0.1/MyChart/inside.asp?mode=tickets&tktId=T42&other=1")

        // true means the manager takes over the load instead of the web view.
        assertTrue(UpcomingOrdersWebViewFragmentManager().shouldOverrideAllowedPageLoad(MyChartWebViewFragment(), uri, false))

        val (feature, params) = built.single()
        assertEquals(DeepLinkFeatureIdentifier.SCHEDULING, feature)
        assertEquals(mapOf("workflow" to "ticket", "tktId" to "T42"), params)
        assertEquals("epichttp://scheduling", (executed.single() as IDeepLink).url)
    }

    @Test
    fun otherLinksLoadInThePage() {
        // mode=orders is not a ticket link, so the page loads itself and the fake sees no call.
        val uri = Uri.parse("https://127.0.0.1/MyChart/inside.asp?mode=orders")

        assertFalse(UpcomingOrdersWebViewFragmentManager().shouldOverrideAllowedPageLoad(MyChartWebViewFragment(), uri, false))
        assertTrue(built.isEmpty() && executed.isEmpty())
    }

    private companion object {
        var handler: (String, Array<Any?>) -> Any? = { _, _ -> null }

        /**
         * Builds an interface instance whose hashCode and equals go by identity and whose toString
         * is the type's simple name, so it can sit as a map value. Every other method goes to
         * answer with its name and arguments, using an empty array when there are none.
         */
        fun <T> proxy(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T =
            type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { p, method, args ->
                when (method.name) {
                    "hashCode" -> System.identityHashCode(p)
                    "equals" -> p === args?.get(0)
                    "toString" -> type.simpleName
                    else -> answer(method.name, args ?: emptyArray())
                }
            })
    }
}
