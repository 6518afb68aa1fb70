package epic.mychart.android.library.externalaccounts.healthconnect

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.RemoteException
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.aggregate.AggregateMetric
import androidx.health.connect.client.aggregate.AggregationResultGroupedByPeriod
import androidx.health.connect.client.changes.UpsertionChange
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ActiveCaloriesBurnedRecord
import androidx.health.connect.client.records.BasalBodyTemperatureRecord
import androidx.health.connect.client.records.BloodGlucoseRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.BodyTemperatureRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.FloorsClimbedRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.HeightRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.LeanBodyMassRecord
import androidx.health.connect.client.records.NutritionRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.RespiratoryRateRecord
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.Vo2MaxRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.WheelchairPushesRecord
import androidx.health.connect.client.request.AggregateGroupByPeriodRequest
import androidx.health.connect.client.request.ChangesTokenRequest
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.health.connect.client.units.BloodGlucose
import androidx.health.connect.client.units.Energy
import androidx.health.connect.client.units.Length
import androidx.health.connect.client.units.Mass
import androidx.health.connect.client.units.Temperature
import androidx.health.connect.client.units.Volume
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI.HealthConnectBackgroundAccessStatus
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.guard
import epic.mychart.android.library.R
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.externalaccounts.googlefit.GoogleFitHelper
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingUnit
import epic.mychart.android.library.externalaccounts.shared.healthdata.FlowsheetReadingSyncTask
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataJobScheduler
import epic.mychart.android.library.externalaccounts.shared.models.NewFlowsheetReading
import epic.mychart.android.library.externalaccounts.shared.supportclasses.HealthMetricMapper
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthUtils
import epic.mychart.android.library.utilities.AppPreferences
import epic.mychart.android.library.utilities.DateUtil
import epic.mychart.android.library.utilities.NotificationUtil
import epic.mychart.android.library.utilities.ThisDevice
import epic.mychart.android.library.utilities.UnitConverter
import java.io.IOException
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.Period
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.reflect.KClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class HealthConnectUtils {

    /**
     * An enum for the SDK statuses.
     */
    enum class HealthConnectSdkStatus {
        UNAVAILABLE,
        UNINSTALLED,
        UPDATE_REQUIRED,
        AVAILABLE
    }

    companion object {
        private const val BACKGROUND_ACCESS_STATUS_TAG =
            "epic.mychart.android.library.healthlinks#BACKGROUND_ACCESS_STATUS"
        private const val BACKGROUND_ACCESS_CARD_DISMISSED_TAG =
            "epic.mychart.android.library.healthlinks#BACKGROUND_ACCESS_CARD_DISMISSED"

        // Keys for managing onboarding visibility.
        private const val ONBOARDING_COMPLETE_KEY =
            "epic.mychart.android.library.healthlinks#ONBOARDING_COMPLETE"
        private const val ONBOARDING_SNOOZE_DATE_KEY =
            "epic.mychart.android.library.healthlinks#SNOOZE_DATE"

        private const val SECURITY_NOTIFICATION_TAG =
            "HealthConnectSecurityExceptionNotification"

        /**
         * If the onboarding modal should be shown or not.
         * Should only be shown if Health Connect is enabled, onboarding hasn't been completed,
         * and the snooze date has passed.
         */
        @JvmStatic
        fun shouldShowOnboarding(context: Context?): Boolean {
            if (!isHealthConnectEnabled(context)) {
                return false
            }

            val complete = ThisDevice.getStoredString(ONBOARDING_COMPLETE_KEY, false)
            // Onboarding counts as complete only when the stored value is exactly "1".
            if (complete == "1") {
                return false
            }

            val snoozeDateString = ThisDevice.getStoredString(ONBOARDING_SNOOZE_DATE_KEY, false)
            val snoozeDate = DateUtil.parseDate(snoozeDateString, DateUtil.DateFormatType.SERVER)

            // A missing or unparsable snooze date counts as passed.
            return snoozeDate == null || snoozeDate < Date()
        }

        /**
         * Whether Health Connect is enabled.
         * @param context Context to get the SDK status
         * @return True if Health Connect is enabled.  False otherwise.
         */
        @JvmStatic
        fun isHealthConnectEnabled(context: Context?): Boolean {
            if (context == null) {
                return false
            }
            // The preference defaults to true, so Health Connect is on until the user turns it
            // off.
            val preferenceEnabled = AppPreferences.getBoolean(
                MyChartManager.sPrefKeyHealthConnect,
                true
            )
            val featureAvailable =
                ProxyUser.isFeatureAvailable(EpicServicesAvailable2024.HEALTH_CONNECT)
            // Any SDK status except UNAVAILABLE counts, so an uninstalled or outdated provider
            // still leaves Health Connect enabled.
            val sdkPresent = getSdkStatus(context) != HealthConnectSdkStatus.UNAVAILABLE
            return preferenceEnabled && featureAvailable && sdkPresent
        }

        /**
         * Gets the Health Connect SDK status.
         *
         * @param context Context to get the SDK status
         * @return The current SDK status
         */
        @JvmStatic
        fun getSdkStatus(context: Context): HealthConnectSdkStatus {
            return when (HealthConnectClient.getSdkStatus(context)) {
                HealthConnectClient.SDK_AVAILABLE -> {
                    val client = HealthConnectClient.getOrCreate(context)
                    // An installed provider without background read support counts as needing an
                    // update.
                    if (isBackgroundReadSupported(client)) {
                        HealthConnectSdkStatus.AVAILABLE
                    } else {
                        HealthConnectSdkStatus.UPDATE_REQUIRED
                    }
                }
                HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> {
                    // The provider-update-required status from the client is reported as
                    // UNINSTALLED.
                    HealthConnectSdkStatus.UNINSTALLED
                }
                else -> {
                    HealthConnectSdkStatus.UNAVAILABLE
                }
            }
        }

        /**
         * Returns an intent that opens the Health Connect app's store page.
         * @return Intent for the Health Connect app.
         */
        @JvmStatic
        fun getHealthConnectInstallIntent(): Intent {
            val uriString = "market://details?id=com.google.android.apps.healthdata"
            return Intent(Intent.ACTION_VIEW, Uri.parse(uriString))
        }

        /**
         * Detects which reading source we should be using and returns that.
         * @param context: Context
         * @return FlowsheetReadingExternalSource which we should be reading from
         */
        @JvmStatic
        fun getReadingSource(
            context: Context,
            jobScheduler: HealthDataJobScheduler? = null
        ): FlowsheetReadingExternalSource {
            val safeJobScheduler = jobScheduler ?: HealthDataJobScheduler(context)

            return when {
                // Always prefer the currently linked account
                safeJobScheduler.isLinkedToCurrentPerson() ->
                    safeJobScheduler.getScheduledSource()!!

                // An existing Google Fit link is kept before falling back to Health Connect.
                safeJobScheduler.isLinkedForSource(FlowsheetReadingExternalSource.GOOGLE_FIT) ->
                    FlowsheetReadingExternalSource.GOOGLE_FIT

                isHealthConnectEnabled(context) -> FlowsheetReadingExternalSource.HEALTH_CONNECT

                else -> FlowsheetReadingExternalSource.GOOGLE_FIT
            }
        }

        @JvmStatic
        fun getReadingSourceName(context: Context, source: FlowsheetReadingExternalSource): String =
            if (source == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
                context.getString(R.string.wp_health_connect_name)
            } else {
                context.getString(R.string.wp_google_fit_name)
            }

        /**
         * Requests a user for read permissions for all of the given datatypes.
         *
         * @param dataTypes The set of types to get permissions for.
         * @param client HealthConnectClient to request the permissions on.
         * @param fragment The fragment to fetch the lifecycle scope from.
         * @param launcher The activity result launcher to be used for sending the permissions request.
         * @param callback The callback to be used for the permissions request.
         */
        @JvmStatic
        fun requestReadPermissions(
            dataTypes: Set<Int>,
            client: HealthConnectClient,
            fragment: Fragment,
            launcher: ActivityResultLauncher<Set<String>>,
            callback: ActivityResultCallback<Set<String>>
        ) {
            val permissions = HashSet<String>()
            dataTypes.forEach {
                // Row types with no record class add no permission.
                HealthMetricMapper.getRecordClass(it)?.let { recordClass ->
                    permissions.add(HealthPermission.getReadPermission(recordClass))
                }
            }

            fragment.lifecycleScope.launch(
                block = RequestPermissionsCoroutine(
                    client,
                    fragment,
                    permissions,
                    callback,
                    launcher
                )
            )
        }

        @JvmStatic
        fun requestBackgroundPermission(
            client: HealthConnectClient,
            fragment: Fragment,
            launcher: ActivityResultLauncher<Set<String>>,
            callback: ActivityResultCallback<Set<String>>
        ) {
            // The background permission is only requested when background read is supported;
            // otherwise nothing is launched and the callback is not called.
            guard(isBackgroundReadSupported(client)) ?: run {
                fragment.lifecycleScope.launch(
                    block = BackgroundAccessCheck(client, callback, launcher)
                )
            }
        }

        /**
         * Gets all flowsheet readings for the included record types.
         *
         * Incorporates .aggregate for specific types, .read for non-aggregate types, and .getChanges
         * using tokens for all types after initial read.
         *
         * @param linkId Id for the health link
         * @param dataTypes Which rowtypes are included in this health connect account
         * @param client HealthConnectClient to fetch readings for
         * @param context Context
         */
        @JvmStatic
        fun getFlowsheetReadings(
            context: Context?,
            orgId: String,
            linkId: String,
            syncDays: Int,
            useFakeData: Boolean,
            dataTypes: IntArray,
            unitMap: Map<Int, String>,
            client: HealthConnectClient,
            tokenMap: HashMap<Int, String>
        ): Map<Int, List<NewFlowsheetReading>> {
            val allReadings = LinkedHashMap<Int, List<NewFlowsheetReading>>()
            val readings = ArrayList<NewFlowsheetReading>()
            // Tokens from the cache for this link; tokenMap is also passed in and the coroutine
            // decides which one to use.
            val localChangesTokens =
                ChangesTokenCache.getChangesTokens(linkId, dataTypes)

            // This blocks the calling thread until every type has been fetched, so it must not be
            // called from the main thread.
            runBlocking(
                Dispatchers.Default,
                FetchAllDataCoroutine(
                    dataTypes,
                    localChangesTokens,
                    linkId,
                    readings,
                    client,
                    tokenMap,
                    syncDays,
                    context,
                    orgId,
                    unitMap,
                    useFakeData,
                    allReadings
                )
            )

            return allReadings
        }

        /**
         * Reads records with paging by looping through all pages of a request using
         * recordTypes for filtering.
         */
        internal suspend fun readRecordsPaged(
            days: Int,
            recordType: KClass<out Record>,
            rowType: Int,
            client: HealthConnectClient,
            changesTokens: HashMap<Int, String>,
            pageToken: String? = null
        ): MutableList<Record> {
            val returnableData = mutableListOf<Record>()
            // Unlike the aggregate window, this cutoff keeps the current time of day: with days =
            // 30 at 15:00, only records after 15:00 thirty days ago are read.
            val today = Calendar.getInstance()
            today.add(
                Calendar.DAY_OF_MONTH,
                days * -1
            )
            val earliestAllowedInstantDate = today.time.toInstant()
            val timeRange = TimeRangeFilter.after(earliestAllowedInstantDate)

            val readRecordsRequest = ReadRecordsRequest(
                recordType = recordType,
                timeRangeFilter = timeRange,
                pageToken = pageToken
            )

            val response = client.readRecords(readRecordsRequest)
            returnableData.addAll(response.records)

            // A null or blank page token marks the last page; each further page adds one level of
            // recursion.
            val hasNextPage = !StringUtils.isNullOrWhiteSpace(response.pageToken)
            if (hasNextPage) {
                returnableData.addAll(
                    readRecordsPaged(
                        days,
                        recordType,
                        rowType,
                        client,
                        changesTokens,
                        response.pageToken
                    )
                )
            } else if (returnableData.isNotEmpty()) {
                val changesTokenRequest = ChangesTokenRequest(
                    recordTypes = setOf(recordType)
                )
                // The token is taken only after the last page and only when some record came back,
                // so a type with no data gets no token and is read in full again next sync.
                changesTokens[rowType] = client.getChangesToken(changesTokenRequest)
            }

            return returnableData
        }

        /**
         * Syncs changes after initial query using changes tokens.
         */
        internal suspend fun syncChangesForType(
            recordType: KClass<out Record>,
            rowType: Int,
            client: HealthConnectClient,
            changesToken: String,
            changesTokens: HashMap<Int, String>
        ): MutableList<Record> {
            val returnableData = mutableListOf<Record>()
            var changesResponse = client.getChanges(changesToken)
            // An expired token is replaced by a fresh one for this record type, and changes are
            // read from that point on, so changes made between expiry and now are not returned
            // here.
            if (changesResponse.changesTokenExpired) {
                val changesTokenRequest = ChangesTokenRequest(
                    recordTypes = setOf(recordType)
                )
                changesResponse = client.getChanges(
                    client.getChangesToken(changesTokenRequest)
                )
            }

            // Only upserts are kept; deletion changes are dropped, so records deleted in Health
            // Connect are not removed from the returned readings.
            returnableData.addAll(changesResponse.changes
                .filterIsInstance<UpsertionChange>()
                .map { it.record })

            if (changesResponse.hasMore) {
                returnableData.addAll(
                    syncChangesForType(
                        recordType,
                        rowType,
                        client,
                        changesResponse.nextChangesToken,
                        changesTokens
                    )
                )
            } else {
                // Only the final page's token is stored; while hasMore is true the recursion
                // carries the next token forward, so a failure mid-chain leaves the old token in
                // place.
                changesTokens[rowType] = changesResponse.nextChangesToken
            }
            return returnableData
        }

        /**
         * Fetches aggregated data for a given row type and stores the change token.
         *
         * This method retrieves aggregated health metrics from the [HealthConnectClient]
         * for the past [days] days, grouped by 1-day periods. If any data was returned, it also
         * obtains a change token for the corresponding record type and stores it in [changesTokens]
         * for future incremental syncs.
         *
         * @param metric AggregateMetric to be passed into the request
         * @param recordType [KClass] of Health Connect [Record] to get change for later
         * @param rowType Row type used as the key for the stored token
         * @param days Number of past days to include in the aggregation window
         * @param client [HealthConnectClient] used to access Health Connect data
         * @param changesTokens [HashMap] holding record types for later
         *
         * @return A list of [AggregationResultGroupedByPeriod] containing aggregated metric data for the period.
         */
        internal suspend fun fetchAggregateAndStoreToken(
            metric: AggregateMetric<Any>,
            recordType: KClass<out Record>,
            rowType: Int,
            days: Int,
            client: HealthConnectClient,
            changesTokens: HashMap<Int, String>
        ): List<AggregationResultGroupedByPeriod> {
            // The window starts at local midnight syncDays ago: with syncDays = 7 on a Wednesday,
            // it begins at 00:00 the previous Wednesday and is sliced into one-day periods.
            val response =
                client.aggregateGroupByPeriod(
                    AggregateGroupByPeriodRequest(
                        metrics = setOf(metric),
                        timeRangeFilter = TimeRangeFilter.after(
                            LocalDate.now().minusDays(days.toLong()).atStartOfDay()
                        ),
                        timeRangeSlicer = Period.ofDays(1),
                    )
                )
            // The token is stored only when some period came back, matching readRecordsPaged, so
            // an empty aggregate leaves the type to be aggregated in full next sync.
            if (response.isNotEmpty()) {
                val tokenRequest = ChangesTokenRequest(
                    recordTypes = setOf(recordType)
                )
                changesTokens[rowType] = client.getChangesToken(tokenRequest)
            }
            return response
        }

        /**
         * Fetches aggregated readings for the unique dates included in the data.
         *
         * Finds the unique end dates of the given records and makes a new aggregate
         * request of the given metric for each of those dates.
         *
         * @param data List of [Record] objects from a .read request
         * @param metric AggregateMetric to be passed into the request if unique dates are present
         * @param client [HealthConnectClient] used to access Health Connect data
         *
         * @return A list of [AggregationResultGroupedByPeriod] containing the aggregated data.
         */
        internal suspend fun readDailyAggregates(
            data: List<Record>,
            metric: AggregateMetric<Any>,
            client: HealthConnectClient
        ): ArrayList<AggregationResultGroupedByPeriod> {
            val allResponses = ArrayList<AggregationResultGroupedByPeriod>()
            if (data.isEmpty()) return allResponses

            // Days are taken from each record's end time in the device's time zone, so a session
            // that crosses midnight counts toward the day it ended.
            val uniqueDays = mutableListOf<LocalDate>()
            data.forEach {
                when (it) {
                    is StepsRecord -> uniqueDays.add(
                        it.endTime
                            .atZone(ZoneId.systemDefault()).toLocalDate()
                    )

                    is DistanceRecord -> uniqueDays.add(
                        it.endTime
                            .atZone(ZoneId.systemDefault()).toLocalDate()
                    )

                    is ExerciseSessionRecord -> uniqueDays.add(
                        it.endTime
                            .atZone(ZoneId.systemDefault()).toLocalDate()
                    )

                    is WheelchairPushesRecord -> uniqueDays.add(
                        it.endTime
                            .atZone(ZoneId.systemDefault()).toLocalDate()
                    )
                }
            }

            // Each distinct local day gets its own aggregate request, so ten records on two days
            // cost two requests, not ten.
            uniqueDays.toSet().forEach { dateWithData ->
                val dateOnlyResponse =
                    client.aggregateGroupByPeriod(
                        AggregateGroupByPeriodRequest(
                            metrics = setOf(metric),
                            timeRangeFilter = TimeRangeFilter.between(
                                dateWithData.atStartOfDay(),
                                dateWithData.atTime(LocalTime.MAX)
                            ),
                            timeRangeSlicer = Period.ofDays(1),
                        )
                    )
                allResponses.addAll(dateOnlyResponse)
            }
            return allResponses
        }

        /**
         * Given a list of aggregate responses, this builds readings using the requested
         * aggregate metric type and adds them to [readings].
         *
         * @param results List of query responses
         * @param metric The metric we want, e.g. StepsRecord.COUNT_TOTAL
         * @param rowType Row type as maintained in Epic
         * @param unitString Stored unit for the row
         * @param readings List the new readings are added to
         * @param latestTime Latest reading time seen so far
         * @param completelyUnique Passed on to each new reading
         * @return The latest reading time, including the new readings
         */
        internal fun restructureAggregateFlowsheetReadings(
            results: List<AggregationResultGroupedByPeriod>,
            metric: AggregateMetric<Any>,
            recordType: KClass<out Record>,
            rowType: Int,
            unitString: String?,
            readings: MutableList<NewFlowsheetReading>,
            latestTime: Long,
            completelyUnique: Boolean
        ): Long {
            var latestReadingTime = latestTime

            results.forEach {
                val source = FlowsheetReadingExternalSource.HEALTH_CONNECT
                val epicUnit = HealthMetricMapper.resolveUnit(rowType, unitString, source)
                // Only steps, distance, exercise and wheelchair pushes give a value; any other
                // record type gives null and its periods are skipped.
                val reading = when (recordType) {
                    StepsRecord::class -> {
                        (it.result[metric] as? Long)?.toDouble()
                    }

                    DistanceRecord::class -> {
                        (it.result[metric] as? Length)?.let { distance ->
                            convertLength(distance, epicUnit, FlowsheetReadingUnit.Mile)
                        }
                    }

                    ExerciseSessionRecord::class -> {
                        (it.result[metric] as? Duration)?.toMinutes()?.toDouble()
                    }

                    WheelchairPushesRecord::class -> {
                        (it.result[metric] as? Long)?.toDouble()
                    }

                    else -> {
                        null
                    }
                }
                if (reading != null) {
                    // The reading is stamped at the start of its period, so a daily total lands at
                    // that day's local midnight.
                    val startInEpoch = it.startTime
                        .atZone(ZoneId.systemDefault())
                        .toInstant().toEpochMilli()
                    val readingObj = NewFlowsheetReading.create(
                        reading,
                        source,
                        rowType,
                        epicUnit,
                        startInEpoch,
                        true,
                        wifiOnly = completelyUnique
                    )
                    readings.add(readingObj)
                    latestReadingTime = maxOf(latestReadingTime, startInEpoch)
                }
            }

            return latestReadingTime
        }

        /**
         * Builds flowsheet readings from the given records and adds them to [readings].
         * @param records: Health data records to convert.
         * @param rowType: Row type the readings are for.
         * @param unitString: Stored unit for the row.
         * @param readings: List the new readings are added to.
         * @param latestTime: Latest reading time seen so far.
         * @param completelyUnique: Passed on to each new reading.
         * @return The latest reading time, including the new readings.
         */
        internal fun restructureFlowsheetReadings(
            records: List<Record>,
            rowType: Int,
            unitString: String?,
            readings: MutableList<NewFlowsheetReading>,
            latestTime: Long,
            completelyUnique: Boolean
        ): Long {
            var latestReadingTime = latestTime

            records.forEach { record ->
                val metadataMap = HashMap<MetadataValues.StrictMetadataKey, String>()
                // Starts as the current time; every branch that yields a value sets its own time,
                // so this default is only a placeholder.
                var startTimeInstant: Instant = Instant.now()
                val source = FlowsheetReadingExternalSource.HEALTH_CONNECT
                val epicUnit = HealthMetricMapper.resolveUnit(rowType, unitString, source)
                val doubleValue: Double?

                when (record) {
                    is HeightRecord -> {
                        // Height falls back to inches when the row has no stored unit; other
                        // conversions give null instead.
                        startTimeInstant = record.time
                        doubleValue =
                            convertLength(record.height, epicUnit, FlowsheetReadingUnit.Inch)
                    }

                    is WeightRecord -> {
                        startTimeInstant = record.time
                        doubleValue = convertMass(record.weight, epicUnit)
                    }

                    is LeanBodyMassRecord -> {
                        startTimeInstant = record.time
                        doubleValue = convertMass(record.mass, epicUnit)
                    }

                    is BodyFatRecord -> {
                        startTimeInstant = record.time
                        doubleValue = record.percentage.value
                    }

                    is HeartRateRecord -> {
                        // Each heart rate sample becomes its own reading at the sample time,
                        // always in beats per minute whatever unit the row stores.
                        record.samples.forEach {
                            val startForHr = it.time.toEpochMilli()
                            val newReading =
                                NewFlowsheetReading.create(
                                    it.beatsPerMinute,
                                    FlowsheetReadingExternalSource.HEALTH_CONNECT,
                                    rowType,
                                    FlowsheetReadingUnit.BeatsPerMinute,
                                    startForHr,
                                    wifiOnly = completelyUnique
                                )
                            newReading.setMetadata(record.metadata)
                            readings.add(newReading)
                            latestReadingTime = maxOf(latestReadingTime, startForHr)
                        }
                        // Heart rate readings are already added above, so null keeps the shared
                        // step below from adding another.
                        doubleValue = null
                    }

                    is BodyTemperatureRecord -> {
                        startTimeInstant = record.time
                        doubleValue = convertTemperature(record.temperature, epicUnit)
                    }

                    is BloodPressureRecord -> {
                        val startForBp = record.time.toEpochMilli()
                        // 32105 is the combined blood pressure row
                        if (rowType == 32105) {
                            val formattedDisplayValueStr =
                                TrackMyHealthUtils.formatBloodPressure(
                                    record.systolic.inMillimetersOfMercury,
                                    record.diastolic.inMillimetersOfMercury
                                )
                            val newReading =
                                NewFlowsheetReading.create(
                                    formattedDisplayValueStr,
                                    source,
                                    32105,
                                    FlowsheetReadingUnit.MillimetersOfMercury,
                                    Date(startForBp),
                                    wifiOnly = completelyUnique
                                )
                            newReading.setMetadata(record.metadata)
                            readings.add(newReading)
                        } else {
                            // Separate systolic (32007) and diastolic (32008) rows
                            val systolic = record.systolic.inMillimetersOfMercury
                            val newReadingSystolic =
                                NewFlowsheetReading.create(
                                    systolic,
                                    source,
                                    32007,
                                    FlowsheetReadingUnit.MillimetersOfMercury,
                                    startForBp,
                                    wifiOnly = completelyUnique
                                )
                            newReadingSystolic.setMetadata(record.metadata)
                            readings.add(newReadingSystolic)
                            val newReadingDiastolic =
                                NewFlowsheetReading.create(
                                    record.diastolic.inMillimetersOfMercury,
                                    source,
                                    32008,
                                    FlowsheetReadingUnit.MillimetersOfMercury,
                                    startForBp,
                                    wifiOnly = completelyUnique
                                )
                            newReadingDiastolic.setMetadata(record.metadata)
                            readings.add(newReadingDiastolic)
                        }
                        latestReadingTime = maxOf(latestReadingTime, startForBp)
                        // Blood pressure readings are already added above, so null skips the
                        // shared step below.
                        doubleValue = null
                    }

                    is RespiratoryRateRecord -> {
                        startTimeInstant = record.time
                        doubleValue = record.rate
                    }

                    is OxygenSaturationRecord -> {
                        startTimeInstant = record.time
                        doubleValue = record.percentage.value
                    }

                    is BloodGlucoseRecord -> {
                        startTimeInstant = record.time
                        doubleValue = convertBloodGlucose(record.level, epicUnit)

                        val mealTime = when (record.relationToMeal) {
                            BloodGlucoseRecord.RELATION_TO_MEAL_FASTING -> MetadataValues.BloodGlucoseMealTime.Fasting.toString()
                            BloodGlucoseRecord.RELATION_TO_MEAL_BEFORE_MEAL -> MetadataValues.BloodGlucoseMealTime.Preprandial.toString()
                            BloodGlucoseRecord.RELATION_TO_MEAL_AFTER_MEAL -> MetadataValues.BloodGlucoseMealTime.Postprandial.toString()
                            else -> null
                        }
                        mealTime?.let {
                            metadataMap[MetadataValues.StrictMetadataKey.BloodGlucoseMealTime] = it
                        }
                    }

                    is ActiveCaloriesBurnedRecord -> {
                        // Interval records are stamped at their end time, not their start.
                        startTimeInstant = record.endTime
                        doubleValue = convertEnergy(record.energy, epicUnit)
                    }

                    is FloorsClimbedRecord -> {
                        startTimeInstant = record.endTime
                        doubleValue = record.floors
                    }

                    is NutritionRecord -> {
                        startTimeInstant = record.endTime
                        doubleValue = convertNutrition(record, rowType, epicUnit)
                    }

                    is RestingHeartRateRecord -> {
                        startTimeInstant = record.time
                        doubleValue = record.beatsPerMinute.toDouble()
                    }

                    is Vo2MaxRecord -> {
                        startTimeInstant = record.time
                        doubleValue = record.vo2MillilitersPerMinuteKilogram

                        val vo2MaxTestType = when (record.measurementMethod) {
                            Vo2MaxRecord.MEASUREMENT_METHOD_HEART_RATE_RATIO -> MetadataValues.VO2MaxTestType.PredictionNonExercise
                            Vo2MaxRecord.MEASUREMENT_METHOD_COOPER_TEST,
                            Vo2MaxRecord.MEASUREMENT_METHOD_MULTISTAGE_FITNESS_TEST -> MetadataValues.VO2MaxTestType.MaxExercise
                            Vo2MaxRecord.MEASUREMENT_METHOD_ROCKPORT_FITNESS_TEST -> MetadataValues.VO2MaxTestType.PredictionSubMaxExercise
                            else -> null
                        }
                        vo2MaxTestType?.let {
                            metadataMap[MetadataValues.StrictMetadataKey.VO2MaxTestType] =
                                it.toString()
                        }
                    }

                    is BasalBodyTemperatureRecord -> {
                        startTimeInstant = record.time
                        doubleValue = convertTemperature(record.temperature, epicUnit)
                    }

                    is HydrationRecord -> {
                        startTimeInstant = record.endTime
                        doubleValue = convertVolume(record.volume, epicUnit)
                    }

                    is HeartRateVariabilityRmssdRecord -> {
                        startTimeInstant = record.time
                        doubleValue = record.heartRateVariabilityMillis
                    }

                    else -> {
                        doubleValue = null
                    }
                }
                // A null value, either from an unhandled record type or a unit the converters
                // don't know, drops the record with no error.
                if (doubleValue != null) {
                    val epicStartInEpoch = startTimeInstant.toEpochMilli()
                    val newReading =
                        NewFlowsheetReading.create(
                            doubleValue,
                            FlowsheetReadingExternalSource.HEALTH_CONNECT,
                            rowType,
                            epicUnit,
                            epicStartInEpoch,
                            wifiOnly = completelyUnique
                        )
                    // Meal time or test type metadata is added before the record's own metadata.
                    newReading.putAllStrictMetadata(metadataMap)
                    newReading.setMetadata(record.metadata)
                    readings.add(newReading)
                    latestReadingTime = maxOf(latestReadingTime, epicStartInEpoch)
                }
            }

            return latestReadingTime
        }

        /**
         * Converts a mass into the given unit, or null if the unit isn't a mass unit.
         */
        private fun convertMass(mass: Mass, unit: FlowsheetReadingUnit?): Double? =
            when (unit) {
                FlowsheetReadingUnit.Ounce -> mass.inOunces
                FlowsheetReadingUnit.Pound -> mass.inPounds
                FlowsheetReadingUnit.Microgram -> mass.inMicrograms
                FlowsheetReadingUnit.Milligram -> mass.inMilligrams
                FlowsheetReadingUnit.Gram -> mass.inGrams
                FlowsheetReadingUnit.Kilogram -> mass.inKilograms
                else -> null
            }

        /**
         * Converts a length into the given unit, falling back to [defaultUnit] when no unit is stored.
         */
        private fun convertLength(
            length: Length,
            unit: FlowsheetReadingUnit?,
            defaultUnit: FlowsheetReadingUnit
        ): Double? =
            when (unit ?: defaultUnit) {
                FlowsheetReadingUnit.Inch -> length.inInches
                FlowsheetReadingUnit.Foot -> length.inFeet
                FlowsheetReadingUnit.Mile -> length.inMiles
                FlowsheetReadingUnit.Centimeter -> {
                    UnitConverter.metersToCentimeters(
                        length.inMeters
                    )
                }

                FlowsheetReadingUnit.Meter -> length.inMeters
                FlowsheetReadingUnit.Kilometer -> length.inKilometers
                else -> null
            }

        private fun convertTemperature(temperature: Temperature, unit: FlowsheetReadingUnit?): Double? =
            when (unit) {
                FlowsheetReadingUnit.DegreesFahrenheit -> temperature.inFahrenheit
                FlowsheetReadingUnit.DegreesCelsius -> temperature.inCelsius
                else -> null
            }

        private fun convertBloodGlucose(glucose: BloodGlucose, unit: FlowsheetReadingUnit?): Double? =
            when (unit) {
                FlowsheetReadingUnit.MillimolesPerLiter -> glucose.inMillimolesPerLiter
                FlowsheetReadingUnit.MilligramsPerDeciliter -> glucose.inMilligramsPerDeciliter
                else -> null
            }

        private fun convertEnergy(energy: Energy, unit: FlowsheetReadingUnit?): Double? =
            when (unit) {
                FlowsheetReadingUnit.Calories -> energy.inCalories
                FlowsheetReadingUnit.Kilocalories -> energy.inKilocalories
                FlowsheetReadingUnit.Joules -> energy.inJoules
                FlowsheetReadingUnit.Kilojoules -> energy.inKilojoules
                else -> null
            }

        private fun convertVolume(volume: Volume, unit: FlowsheetReadingUnit?): Double? =
            when (unit) {
                // Fluid ounces are US fluid ounces.
                FlowsheetReadingUnit.FluidOunce -> volume.inFluidOuncesUs
                FlowsheetReadingUnit.Milliliter -> volume.inMilliliters
                FlowsheetReadingUnit.Liter -> volume.inLiters
                else -> null
            }

        /**
         * Picks the nutrient of the record that matches the row type and converts it into the given unit.
         * Row type 32035 is the energy row; the others are mass-based nutrients.
         */
        private fun convertNutrition(
            record: NutritionRecord,
            rowType: Int,
            unit: FlowsheetReadingUnit?
        ): Double? {
            // A missing energy value gives null and no reading.
            if (rowType == 32035) {
                return record.energy?.let { convertEnergy(it, unit) }
            }
            val nutrient: Mass? = when (rowType) {
                32026 -> record.totalFat
                32027 -> record.polyunsaturatedFat
                32028 -> record.monounsaturatedFat
                32029 -> record.saturatedFat
                32030 -> record.cholesterol
                32031 -> record.sodium
                32032 -> record.totalCarbohydrate
                32033 -> record.dietaryFiber
                32034 -> record.sugar
                32036 -> record.protein
                32037 -> record.vitaminA
                32038 -> record.thiamin
                32039 -> record.riboflavin
                32040 -> record.niacin
                32041 -> record.pantothenicAcid
                32042 -> record.vitaminB6
                32043 -> record.biotin
                32044 -> record.folicAcid
                32045 -> record.vitaminB12
                32046 -> record.vitaminC
                32047 -> record.vitaminD
                32048 -> record.vitaminE
                32049 -> record.vitaminK
                32050 -> record.calcium
                32051 -> record.iron
                32052 -> record.phosphorus
                32053 -> record.iodine
                32054 -> record.magnesium
                32055 -> record.zinc
                32056 -> record.selenium
                32057 -> record.copper
                32058 -> record.manganese
                32059 -> record.chromium
                32060 -> record.molybdenum
                32061 -> record.chloride
                32062 -> record.potassium
                32063 -> record.caffeine
                else -> null
            }
            // Only microgram, milligram and gram units give a value; a row type outside the table,
            // or a nutrient the record lacks, also gives null.
            return when (unit) {
                FlowsheetReadingUnit.Microgram -> nutrient?.inMicrograms
                FlowsheetReadingUnit.Milligram -> nutrient?.inMilligrams
                FlowsheetReadingUnit.Gram -> nutrient?.inGrams
                else -> null
            }
        }

        /**
         * Sets the Background Access Status to the given status.
         *
         * @param status: HealthConnectBackgroundAccessStatus value to set the status to.
         */
        @JvmStatic
        fun setBackgroundAccessStatus(status: HealthConnectBackgroundAccessStatus) {
            // The public call always writes asynchronously.
            setBackgroundAccessStatus(status, false)
        }

        /**
         * @param synchronous: Boolean to determine if the status should be set synchronously or asynchronously.
         */
        internal fun setBackgroundAccessStatus(
            status: HealthConnectBackgroundAccessStatus,
            synchronous: Boolean
        ) {
            if (synchronous) {
                AppPreferences.putInt(BACKGROUND_ACCESS_STATUS_TAG, status.value)
            } else {
                AppPreferences.putIntAsync(BACKGROUND_ACCESS_STATUS_TAG, status.value)
            }
        }

        /**
         * Gets the Background Access Status from the device status.
         *
         * @return: HealthConnectBackgroundAccessStatus enum value from the device status.
         */
        @JvmStatic
        fun getBackgroundAccessStatus(): HealthConnectBackgroundAccessStatus {
            val status = AppPreferences.getInt(
                BACKGROUND_ACCESS_STATUS_TAG,
                HealthConnectBackgroundAccessStatus.UNKNOWN.value
            )
            // Status defaults to UNKNOWN when nothing is stored.
            return HealthConnectBackgroundAccessStatus.getEnum(status)
        }

        @JvmStatic
        fun setBackgroundAccessCardDismissed(dismissed: Boolean) {
            AppPreferences.putBoolean(BACKGROUND_ACCESS_CARD_DISMISSED_TAG, dismissed)
        }

        @JvmStatic
        fun isBackgroundAccessCardDismissed(): Boolean =
            AppPreferences.getBoolean(BACKGROUND_ACCESS_CARD_DISMISSED_TAG)

        /**
         * Whether Health Connect's background read feature is available
         * (feature 1 has feature status 2).
         */
        @Suppress("BooleanMethodIsAlwaysInverted")
        private fun isBackgroundReadSupported(client: HealthConnectClient) =
            client.features.getFeatureStatus(1) == 2

        /**
         * Checks whether the user has granted the background read permission.
         *
         * @param context: Context to get the HealthConnectClient from.
         * @return: True if background reads aren't supported or the user has granted the
         * background read permission, false otherwise.
         */
        internal suspend fun hasBackgroundReadPermission(context: Context): Boolean {
            val client = HealthConnectClient.getOrCreate(context)
            // Returns true when background read isn't supported, so callers only wait on the
            // permission where it can be granted.
            return guard(isBackgroundReadSupported(client)) != null || client.permissionController.getGrantedPermissions()
                .contains(HealthPermission.PERMISSION_READ_HEALTH_DATA_IN_BACKGROUND)
        }

        /**
         * Checks the background access status for the user.
         *
         * @param activity: ComponentActivity to use for checking the status.
         * @param recordType: Boolean passed on to the background access update.
         */
        @JvmStatic
        fun checkBackgroundAccess(activity: ComponentActivity, recordType: Boolean) {
            // Nothing runs unless the SDK is available with background read support.
            guard(getSdkStatus(activity) == HealthConnectSdkStatus.AVAILABLE) ?: run {
                activity.lifecycle.coroutineScope.launch(
                    block = BackgroundAccessUpdater(activity, recordType)
                )
            }
        }

        /**
         * Handle a read error.
         *
         * The error is reported via [reportReadError].
         *
         * @param context Context
         * @param exception The read error exception
         * @param orgId Id of the organization
         * @param recordType the last used record type
         * @param linkId Id for the health link
         *
         * @return - always returns null
         */
        internal fun handleReadError(
            context: Context?,
            exception: Exception,
            orgId: String?,
            recordType: Int,
            linkId: String?
        ): List<Any>? {
            // Always returns null, so callers can use it as their result on failure.
            reportReadError(context, exception, orgId, recordType, linkId)
            return null
        }

        /**
         * Handle a sync error.
         *
         * The error is reported via [reportReadError].
         *
         * @return - always returns null
         */
        internal fun handleSyncError(
            context: Context?,
            exception: Exception,
            orgId: String?,
            recordType: Int,
            linkId: String?
        ): List<Any>? {
            // Same reporting as handleReadError; always returns null.
            reportReadError(context, exception, orgId, recordType, linkId)
            return null
        }

        /**
         * Attempt to log a read error.
         *
         * A SecurityException shows a one-time notification below Android 14 when the last
         * reading is more than 90 days old; otherwise it is logged.
         *
         * @param context Context
         * @param exception The exception
         * @param orgId Id of the organization
         * @param recordType The last record type read from Health Connect
         * @param linkId Id for the health link
         */
        private fun reportReadError(
            context: Context?,
            exception: Exception,
            orgId: String?,
            recordType: Int,
            linkId: String?
        ) {
            // With no context nothing is reported or logged.
            context ?: return

            // Exceptions of other types are neither shown nor logged.
            when (exception) {
                is IllegalStateException -> {
                    GoogleFitHelper.logSyncError(
                        context,
                        recordType,
                        exception,
                        orgId
                    )
                }

                is IOException -> {
                    GoogleFitHelper.logConnectionFailure(context, exception, orgId)
                }

                is RemoteException -> {
                    GoogleFitHelper.logSyncError(
                        context,
                        recordType,
                        exception,
                        orgId
                    )
                }

                is SecurityException -> {
                    val lastReading =
                        FlowsheetReadingSyncTask.getLastReadingTime(linkId, recordType)
                    val ninetyDaysAgo = Calendar.getInstance()
                    ninetyDaysAgo.add(Calendar.DAY_OF_MONTH, -90)

                    // With lastReading = 0 the date is in 1970, which always counts as more than
                    // 90 days old.
                    val pastNinetyDays = Date(lastReading).before(ninetyDaysAgo.time)
                    val notificationKey = buildSecurityNotificationKey(linkId, recordType)

                    // The notification shows at most once per link and record type, since the key
                    // is set right after; later errors for that pair are logged.
                    if (isBelowAndroid14() && pastNinetyDays &&
                        !AppPreferences.getBoolean(notificationKey)
                    ) {
                        NotificationUtil.showHealthConnectSyncError(
                            context,
                            recordType,
                            orgId
                        )
                        AppPreferences.putBoolean(notificationKey, true)
                    } else {
                        GoogleFitHelper.logSyncError(
                            context,
                            recordType,
                            exception,
                            orgId
                        )
                    }
                }
            }
        }

        /**
         * Helper method to detect the OS and return proper API level
         * @return true if the Android version is lesser than API level 34
         */
        fun isBelowAndroid14() = Build.VERSION.SDK_INT < 34

        /**
         * Helper method to build unique notification keys
         * @return concatenated string of linkId, the notification tag and the record type
         */
        internal fun buildSecurityNotificationKey(linkId: String?, recordType: Int) =
            "${linkId}${SECURITY_NOTIFICATION_TAG}${recordType}"

        /**
         * Sort the given row types using [ContextRowTypeComparator].
         *
         * @param context: Context - The context used by the comparator.
         * @param rowTypes: IntArray - An array of row types (as integers) to be sorted.
         * @return IntArray - A new array containing the sorted row types.
         */
        @JvmStatic
        fun sortRowTypes(context: Context, rowTypes: IntArray): IntArray =
            rowTypes.sortedWith(ContextRowTypeComparator(context)).toIntArray()

        @JvmStatic
        fun resetProminentDisclosureDeclined() {
            // Reset the Background Access Card Dismissed to false
            setBackgroundAccessCardDismissed(false)

            // Reset the Background Access Status to UNKNOWN if it was previously DECLINED
            if (getBackgroundAccessStatus() ==
                HealthConnectBackgroundAccessStatus.PROMINENT_DISCLOSURE_DECLINED
            ) {
                // Only a declined disclosure is cleared; any other status is kept.
                setBackgroundAccessStatus(HealthConnectBackgroundAccessStatus.UNKNOWN)
            }
        }
    }
}
