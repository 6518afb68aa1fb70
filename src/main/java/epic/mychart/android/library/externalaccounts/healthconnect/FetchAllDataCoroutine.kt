package epic.mychart.android.library.externalaccounts.healthconnect

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.aggregate.AggregateMetric
import epic.mychart.android.library.externalaccounts.shared.healthdata.FlowsheetReadingSyncTask
import epic.mychart.android.library.externalaccounts.shared.models.NewFlowsheetReading
import epic.mychart.android.library.externalaccounts.shared.supportclasses.HealthMetricMapper
import epic.mychart.android.library.utilities.AppPreferences
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Reads every row type of a Health Connect link, each in its own async task: aggregate types
 * through daily aggregates, the others as records. A type with a stored changes token reads only
 * the changes since it; new tokens land in [tokenMap]. Each type's readings go into
 * [allReadings] (and all of them into [readings]), and its latest reading time is kept as the
 * link's temporary last reading time.
 */
internal class FetchAllDataCoroutine(
        private val dataTypes: IntArray,
        private val changesTokens: Map<Int, String>,
        private val linkId: String,
        private val readings: ArrayList<NewFlowsheetReading>,
        private val client: HealthConnectClient,
        private val tokenMap: HashMap<Int, String>,
        private val syncDays: Int,
        private val context: Context?,
        private val orgId: String,
        private val unitMap: Map<Int, String>,
        private val completelyUnique: Boolean,
        private val allReadings: LinkedHashMap<Int, List<NewFlowsheetReading>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val tasks = dataTypes.toList().mapNotNull { rowType ->
            // Types with no record class are skipped.
            val recordClass = HealthMetricMapper.getRecordClass(rowType) ?: return@mapNotNull null
            val token = changesTokens[rowType]
            val lastReadingTime = FlowsheetReadingSyncTask.getLastReadingTime(linkId, rowType)
            @Suppress("UNCHECKED_CAST")
            val aggregateMetric = HealthMetricMapper.getAggregateMetric(rowType) as AggregateMetric<Any>?
            scope.async {
                val typeReadings = ArrayList<NewFlowsheetReading>()
                val latestTime = try {
                    if (aggregateMetric != null) {
                        val results = if (token.isNullOrBlank()) {
                            HealthConnectUtils.fetchAggregateAndStoreToken(aggregateMetric, recordClass, rowType, syncDays, client, tokenMap)
                        } else {
                            // The changed records only tell which days to aggregate again.
                            HealthConnectUtils.readDailyAggregates(
                                    HealthConnectUtils.syncChangesForType(recordClass, rowType, client, token, tokenMap),
                                    aggregateMetric,
                                    client
                            )
                        }
                        HealthConnectUtils.restructureAggregateFlowsheetReadings(results, aggregateMetric, recordClass, rowType,
                                unitMap[rowType], typeReadings, lastReadingTime, completelyUnique)
                    } else {
                        val records = if (token.isNullOrBlank()) {
                            HealthConnectUtils.readRecordsPaged(syncDays, recordClass, rowType, client, tokenMap)
                        } else {
                            HealthConnectUtils.syncChangesForType(recordClass, rowType, client, token, tokenMap)
                        }
                        HealthConnectUtils.restructureFlowsheetReadings(records, rowType, unitMap[rowType], typeReadings,
                                lastReadingTime, completelyUnique)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    if (aggregateMetric != null) {
                        HealthConnectUtils.handleSyncError(context, e, orgId, rowType, linkId)
                    } else {
                        HealthConnectUtils.handleReadError(context, e, orgId, rowType, linkId)
                    }
                    return@async null
                }
                if (typeReadings.isEmpty()) return@async null
                FlowsheetReadingSyncTask.setTemporaryLastReadingTime(linkId, rowType, latestTime)
                // A read that gave readings clears this link and type's security notification flag.
                AppPreferences.putBoolean(HealthConnectUtils.buildSecurityNotificationKey(linkId, rowType), false)
                rowType to typeReadings
            }
        }
        // Each task handles its own errors, so one failing type does not stop the others.
        tasks.awaitAll().filterNotNull().forEach { (rowType, typeReadings) ->
            allReadings[rowType] = typeReadings
            readings.addAll(typeReadings)
        }
    }
}
