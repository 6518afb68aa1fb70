package edu.alrizo.alrizo

import com.dorvofen.analytics.core.common.di.NetworkModule
import com.dorvofen.commons.core.maas_auth.repository.MaasAuthRepository
import com.dorvofen.mapping.bluedot.SharedLocationUpdater
import com.dorvofen.mapping.manager.BuildingDownloader
import com.dorvofen.mapping.manager.DorvofenMapManager
import com.microsoft.identity.client.PublicClientApplication
import edu.alrizo.alrizo.analytics.monitoring.MonitoringManager
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.utility.retrofit.RetrofitBelnovelProfileInstance
import edu.alrizo.alrizo.utility.retrofit.RetrofitGraphQLInstance
import epic.mychart.android.library.api.classes.WPAPIServer
import server.StandInServer
import java.io.File
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * The stand-in server (stubs/server) for a run: started once for the test JVM on 127.0.0.1 (the app's
 * clients keep the addresses they first used), on the data file given; every address setting of the
 * app and the libraries points at it, the run trusts its certificate, and the sign-in client's
 * stand-in posts to its token endpoint.
 */
object StandIn {
    /** The shipped data file: the start's patient record. */
    val shippedData = File("stubs/server/data.json")

    private var running: StandInServer? = null

    /** Starts the server (or puts the data file's record in place on the running one) and points the app at it. */
    fun start(dataFile: File = shippedData): StandInServer {
        running?.let {
            it.load(dataFile)
            return it
        }
        val server = StandInServer(dataFile, trustedContext())
        val https = server.httpsUrl()
        val http = server.httpUrl()
        // The app service's own host name (the old web library sends the user's token only there), on this machine (src/test/resources/hosts).
        Urls.mcAppUrl = https.replace("127.0.0.1", "services.healthapp.example")
        Urls.websiteUrl = https
        RepositoryProvider.applicationServiceUrl = https
        RepositoryProvider.contentServiceUrl = https
        RepositoryProvider.identityServiceUrl = https
        RepositoryProvider.idmTokenUrl = "$https/oauth2/v2.0/token"
        RepositoryProvider.patientServiceUrl = "$https/api"
        RetrofitGraphQLInstance.gatewayUrl = "$http/"
        RetrofitGraphQLInstance.gatewayXUrl = "$http/"
        RetrofitBelnovelProfileInstance.baseUrl = "$http/"
        System.setProperty("belnovel.api_url", "$http/")
        MonitoringManager.collectorUrl = http
        MonitoringManager.screenshotUrl = http
        WPAPIServer.setInterconnectUrl("$http/MyChart")
        PublicClientApplication.tokenEndpoint = RepositoryProvider.idmTokenUrl
        // The maps SDK's services: the building bundles, the bundle keys, its app sign-in and shared locations.
        DorvofenMapManager.BUNDLE_URL_FORMAT = "$http/lbs-%s/location-provider-bundles/live/{buildingId}/building.bndl"
        BuildingDownloader.BUNDLE_DECRYPT_URL_FORMAT = "$http/map-api%s/v3.0/keys"
        MaasAuthRepository.baseUrlFormat = "$http/laas-api%s/"
        SharedLocationUpdater.baseUrlFormat = "$http/laas-api%s/v1.0/shared-locations"
        NetworkModule.eventsUrlFormat = "$http/platform-events%s/"
        running = server
        return server
    }

    /** A data file of the test's own, with the JSON given. */
    fun data(json: String): File = File.createTempFile("standin", ".json").apply {
        deleteOnExit()
        writeText(json)
    }

    /** The user the sign-in client's stand-in signs in as; null: the user cancels. */
    fun signInAs(userName: String?, password: String?) = PublicClientApplication.signInAs(userName, password)

    /** The server's certificate (the test keystore's, for 127.0.0.1), which the run's HTTPS connections trust. */
    private fun trustedContext(): SSLContext {
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            StandIn::class.java.getResourceAsStream("/mayo/mobile/cyclone/localhost.p12").use { load(it, password) }
        }
        val context = SSLContext.getInstance("TLS")
        context.init(
            KeyManagerFactory.getInstance("PKIX").apply { init(keyStore, password) }.keyManagers,
            TrustManagerFactory.getInstance("PKIX").apply { init(keyStore) }.trustManagers,
            null
        )
        HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
        return context
    }
}
