/*
 * Holds one shared instance of each data repository, behind a property that builds it on first
 * read. Most creators make a service client for one base address through a single shared client
 * builder, then wrap it in a repository with the fixed application id and version. Two
 * repositories instead take services from separate Retrofit holders, and the IDM repository gets
 * no id or version. The mutable URL settings are read only when a repository is first created, so
 * later changes do not reach a repository that is already built.
 */
package edu.alrizo.alrizo.data.repository

import com.alrizo.patient.BuildConfig
import edu.alrizo.alrizo.data.ApplicationService
import edu.alrizo.alrizo.data.AppointmentsService
import edu.alrizo.alrizo.data.ContentService
import edu.alrizo.alrizo.data.DocumentsService
import edu.alrizo.alrizo.data.IdentityService
import edu.alrizo.alrizo.data.IdmService
import edu.alrizo.alrizo.data.LoggingService
import edu.alrizo.alrizo.data.AlriZoAppService
import edu.alrizo.alrizo.data.PatientService
import edu.alrizo.alrizo.data.SettingsService
import edu.alrizo.alrizo.data.WayfindingService
import edu.alrizo.alrizo.utility.retrofit.RetrofitGraphQLInstance
import edu.alrizo.alrizo.utility.retrofit.RetrofitBelnovelProfileInstance
import mayo.mobile.cyclone.Cyclone

/**
 * The private constructor leaves the companion as the only way in.
 */
class RepositoryProvider private constructor() {

    companion object {

        /**
         * Passed to each repository that takes an id and version; PatientRepository copies both
         * into every request it builds.
         */
        const val applicationId = "MyPatientApp"
        const val applicationVersion = "14.0"

        /**
         * The services' base addresses: settings that start from BuildConfig; a run or a test may
         * point them elsewhere, such as http://127.0.0.1:8080, before a repository is first used.
         */
        @JvmStatic var applicationServiceUrl: String = BuildConfig.APPLICATION_SERVICE_URL
        @JvmStatic var contentServiceUrl: String = BuildConfig.CONTENT_SERVICE_URL
        @JvmStatic var identityServiceUrl: String = BuildConfig.IDENTITY_SERVICE_URL
        @JvmStatic var idmTokenUrl: String = BuildConfig.IDM_TOKEN_URL
        @JvmStatic var patientServiceUrl: String = BuildConfig.PATIENT_SERVICE_URL

        /**
         * Built once when the companion is initialized and shared by every createService call, so
         * all services made here come from the same client.
         */
        private val cyclone = Cyclone.Builder().build()

        /**
         * Reified T lets the call pass T's class without the caller naming it, and the bound
         * limits T to AlriZoAppService subtypes.
         */
        private inline fun <reified T : AlriZoAppService> createService(baseUrl: String) = cyclone.create<T>(
                T::class,
                baseUrl
        )

        private fun createApplicationRepository() = ApplicationRepository(
                createService<ApplicationService>(applicationServiceUrl),
                applicationId,
                applicationVersion
        )

        /**
         * Appointments, documents, settings, wayfinding and patient services all share
         * patientServiceUrl, so changing that one setting moves all five.
         */
        private fun createAppointmentsRepository() = AppointmentsRepository(
                createService<AppointmentsService>(patientServiceUrl),
                applicationId,
                applicationVersion
        )

        private fun createContentRepository() = ContentRepository(
                createService<ContentService>(contentServiceUrl),
                applicationId,
                applicationVersion
        )

        private fun createDocumentsRepository() = DocumentsRepository(
                createService<DocumentsService>(patientServiceUrl),
                applicationId,
                applicationVersion
        )

        private fun createGraphQLRepository() = GraphQLRepository(
                RetrofitGraphQLInstance.getGraphQLService()
        )

        private fun createIdentityRepository() = IdentityRepository(
                createService<IdentityService>(identityServiceUrl),
                applicationId,
                applicationVersion
        )

        private fun createIdmRepository() = IdmRepository(
                createService<IdmService>(idmTokenUrl)
        )

        /**
         * Logging uses applicationServiceUrl, the same base as the application service, rather
         * than an address of its own.
         */
        private fun createLoggingRepository() = LoggingRepository(
                createService<LoggingService>(applicationServiceUrl),
                applicationId,
                applicationVersion
        )

        private fun createPatientRepository() = PatientRepository(
                createService<PatientService>(patientServiceUrl),
                applicationId,
                applicationVersion
        )

        private fun createSettingsRepository() = SettingsRepository(
            createService<SettingsService>(patientServiceUrl),
            applicationId,
            applicationVersion
        )

        private fun createBelnovelUserProfileRepository() = BelnovelUserProfileRepository(
                RetrofitBelnovelProfileInstance.getBelnovelUserProfileService()
        )

        private fun createWayfindingRepository() = WayfindingRepository(
                createService<WayfindingService>(patientServiceUrl),
                applicationId,
                applicationVersion
        )

        /**
         * Each getter reads the matching Lazy in Lazies: the first read runs the creator, and
         * later reads return that same instance.
         */
        val applicationRepository: ApplicationRepository
            get() = Lazies.applicationRepository.value

        val appointmentsRepository: AppointmentsRepository
            get() = Lazies.appointmentsRepository.value

        val contentRepository: ContentRepository
            get() = Lazies.contentRepository.value

        val documentsRepository: DocumentsRepository
            get() = Lazies.documentsRepository.value

        val graphQLRepository: GraphQLRepository
            get() = Lazies.graphQLRepository.value

        val identityRepository: IdentityRepository
            get() = Lazies.identityRepository.value

        val idmRepository: IdmRepository
            get() = Lazies.idmRepository.value

        val loggingRepository: LoggingRepository
            get() = Lazies.loggingRepository.value

        val patientRepository: PatientRepository
            get() = Lazies.patientRepository.value

        val settingsRepository: SettingsRepository
            get() = Lazies.settingsRepository.value

        val belnovelUserProfileRepository: BelnovelUserProfileRepository
            get() = Lazies.belnovelUserProfileRepository.value

        val wayfindingRepository: WayfindingRepository
            get() = Lazies.wayfindingRepository.value
    }

    /**
     * A separate object, so its Lazy holders exist only once a repository is first requested.
     * Kotlin's lazy without a mode argument is synchronized, so concurrent first reads still yield
     * one instance per repository.
     */
    private object Lazies {
        /**
         * For example, setting patientServiceUrl after patientRepository was first read leaves
         * that repository on the old address, while a documentsRepository not yet read picks up
         * the new one.
         */
        val applicationRepository = lazy { createApplicationRepository() }
        val idmRepository = lazy { createIdmRepository() }
        val identityRepository = lazy { createIdentityRepository() }
        val contentRepository = lazy { createContentRepository() }
        val loggingRepository = lazy { createLoggingRepository() }
        val appointmentsRepository = lazy { createAppointmentsRepository() }
        val patientRepository = lazy { createPatientRepository() }
        val settingsRepository = lazy { createSettingsRepository() }
        val documentsRepository = lazy { createDocumentsRepository() }
        val wayfindingRepository = lazy { createWayfindingRepository() }
        val graphQLRepository = lazy { createGraphQLRepository() }
        val belnovelUserProfileRepository = lazy { createBelnovelUserProfileRepository() }
    }
}
