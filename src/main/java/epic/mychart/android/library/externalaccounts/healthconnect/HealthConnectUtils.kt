package epic.mychart.android.library.externalaccounts.healthconnect

import android.content.Context
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.health.connect.client.HealthConnectClient
import epic.mychart.android.library.externalaccounts.shared.healthdata.FlowsheetReadingSyncTask
import epic.mychart.android.library.externalaccounts.shared.healthlinks.HealthLinksFragment
import epic.mychart.android.library.externalaccounts.shared.supportclasses.HealthMetricMapper
import epic.mychart.android.library.utilities.AppPreferences
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Contains functions for interacting with Health Connect; checking permissions, making read requests, etc.
 */
object HealthConnectUtils {
    /**
     * A single shared helper instance is used by the coroutine classes for reads, token storage
     * and error handling.
     */
    private val helper = HealthConnectHelper()

    /**
     * Does all the work inside the HealthConnectUtils helper.
     */
    class HealthConnectHelper {
        /**
         * Checks which permissions Health Connect has already granted. If all requested read permissions
         * are granted, the callback is called right away; otherwise the permissions request is launched.
         *
         * @param client The HealthConnectClient instance used to check and request permissions with the Health Connect API.
         * @param fragment The Fragment that is told about already granted permissions when it is a HealthLinksFragment.
         * @param readPermissions The set of read permissions to request from the user.
         * @param permissionOutcomeCallback The callback executed with the granted permissions when all requested ones are granted.
         * @param permissionsResultContract The ActivityResultLauncher used to launch the permissions request.
         */
        internal class RequestPermissionsCoroutine(
            private val client: HealthConnectClient,
            private val fragment: Fragment,
            private val readPermissions: HashSet<String>,
            private val permissionOutcomeCallback: ActivityResultCallback<Set<String>>,
            private val permissionsResultContract: ActivityResultLauncher<Set<String>>
        ) : suspend (CoroutineScope) -> Unit {
            override suspend fun invoke(scope: CoroutineScope) {
                // Permissions are checked before anything is shown, so the user is not prompted
                // again when nothing is missing.
                val granted = client.permissionController.getGrantedPermissions()
                // Already granted permissions are passed to a HealthLinksFragment even when some
                // requested ones are missing, so it can reflect partial grants.
                if (granted.isNotEmpty() && fragment is HealthLinksFragment) {
                    (fragment as HealthLinksFragment).applyGrantedPermissions(
                        granted,
                        false
                    )
                }
                // Only when every requested read permission is already granted is the prompt
                // skipped; an empty requested set always takes this branch.
                if (granted.containsAll(readPermissions)) {
                    permissionOutcomeCallback.onActivityResult(granted)
                } else {
                    // The full requested set is launched, not just the missing ones; the
                    // launcher's own callback handles the result.
                    permissionsResultContract.launch(readPermissions)
                }
            }
        }

        /**
         * Async block that fetches all data types for a user and stores them
         * in [results]. Tokens for incremental sync are captured in [tokens].
         *
         * @param types The array of metric type IDs to read.
         * @param tokenKeys Mapping of type ID to previously stored changes token.
         * @param accountKey The account UID string used for the stored reading times and preference keys.
         * @param deferreds The list of Deferred objects to add to as each task is launched.
         * @param client The HealthConnectClient instance used to access health data.
         * @param tokens HashMap to add fresh tokens to as each ChangesToken request finishes.
         * @param days The number of days to look back.
         * @param context The current context, used when handling read errors.
         * @param readLabel Label used for error messages.
         * @param unitNames Mapping of user-facing unit names by type ID.
         * @param isInitialSync Whether this is the first sync for this account.
         * @param results The map that keys metric ID to return value.
         */
        internal class FetchAllDataCoroutine(
            private val types: IntArray,
            private val tokenKeys: Map<Int, String?>,
            private val accountKey: String?,
            private val deferreds: ArrayList<Deferred<Unit>>,
            private val client: HealthConnectClient,
            private val tokens: HashMap<String, Any?>,
            private val days: Int,
            private val context: Context,
            private val readLabel: String,
            private val unitNames: Map<Int, String>,
            private val isInitialSync: Boolean,
            private val results: MutableMap<Int, List<Any?>?>
        ) : suspend (CoroutineScope) -> List<Unit> {
            override suspend fun invoke(scope: CoroutineScope): List<Unit> {
                for (typeId in types) {
                    val token = tokenKeys[typeId]
                    // Types with no known record class are skipped without launching a task or
                    // adding to deferreds.
                    val recordClass = HealthMetricMapper.getRecordClass(typeId) ?: continue

                    // Read once per type before launching, and passed to the builders as the lower
                    // bound for readings to keep.
                    val minReadingTime = FlowsheetReadingSyncTask.getLastReadingTime(
                        accountKey,
                        typeId
                    )
                    // Each type gets its own list, created before its async block, so concurrent
                    // tasks never share one readings list.
                    val finalReadings = ArrayList<Any?>()

                    // A non-null aggregate metric selects the aggregate path; otherwise raw
                    // records are read.
                    val aggregateMetric =
                        HealthMetricMapper.instance.getAggregateMetric(typeId)
                    if (aggregateMetric != null) {
                        deferreds.add(
                            scope.async {
                                val aggregateData: List<*>? = try {
                                    // With no stored changes token this is treated as a fresh read
                                    // over the last days, and a new token is recorded in tokens;
                                    // otherwise only changes since the token are pulled.
                                    if (token.isNullOrBlank()) {
                                        helper.fetchAggregateAndStoreToken(
                                            aggregateMetric,
                                            recordClass,
                                            typeId,
                                            days,
                                            client,
                                            tokens
                                        )
                                    } else {
                                        // The changed records are only used to decide which days
                                        // to re-aggregate; the aggregate values come from the
                                        // follow-up call.
                                        val recordsData = helper.syncChangesForType(
                                            recordClass,
                                            typeId,
                                            client,
                                            token,
                                            tokens
                                        )
                                        helper.readDailyAggregates(
                                            recordsData,
                                            aggregateMetric,
                                            client
                                        )
                                    }
                                } catch (e: CancellationException) {
                                    // Rethrown so coroutine cancellation propagates instead of
                                    // being treated as a read error; the catch below would
                                    // otherwise swallow it and the async would finish as if it had
                                    // simply failed.
                                    throw e
                                } catch (e: Exception) {
                                    helper.logReadError(
                                        context,
                                        e,
                                        readLabel,
                                        typeId,
                                        accountKey
                                    )
                                }

                                // A failed or empty read yields null here; this type is skipped,
                                // leaving results, the stored reading time and the notification
                                // flag unchanged.
                                if (aggregateData == null) return@async
                                val newReadings = helper.buildAggregateReadings(
                                    aggregateData, aggregateMetric, recordClass, typeId,
                                    unitNames[typeId], finalReadings, minReadingTime, isInitialSync
                                )
                                // Results and state are written only when at least one reading was
                                // built, so an empty sync never overwrites the last reading time.
                                if (finalReadings.isNotEmpty()) {
                                    results[typeId] = finalReadings
                                    FlowsheetReadingSyncTask.setTemporaryLastReadingTime(
                                        accountKey, typeId, newReadings
                                    )
                                    // A successful read with readings clears this account and
                                    // type's security notification flag.
                                    AppPreferences.putBoolean(
                                        helper.buildSecurityNotificationKey(accountKey, typeId),
                                        false
                                    )
                                }
                            })
                    } else {
                        deferreds.add(
                            scope.async {
                                val recordsData: List<*>? = try {
                                    // Blank or null token means no prior sync point, so records
                                    // are read over the look-back window instead of as changes.
                                    if (token.isNullOrBlank()) {
                                        helper.readRecordsPaged(
                                            days,
                                            recordClass,
                                            typeId,
                                            client,
                                            tokens
                                        )
                                    } else {
                                        helper.syncChangesForType(
                                            recordClass,
                                            typeId,
                                            client,
                                            token,
                                            tokens
                                        )
                                    }
                                } catch (e: CancellationException) {
                                    // Rethrown so coroutine cancellation is not logged or handled
                                    // as a read failure and the enclosing scope still cancels.
                                    throw e
                                } catch (e: Exception) {
                                    helper.handleReadError(
                                        context,
                                        e,
                                        readLabel,
                                        typeId,
                                        accountKey
                                    )
                                }

                                // Null means the read failed and was already handled; nothing is
                                // stored for this type.
                                if (recordsData == null) return@async
                                val newReadings = helper.buildRecordReadings(
                                    recordsData, typeId, unitNames[typeId],
                                    finalReadings, minReadingTime, isInitialSync
                                )
                                if (finalReadings.isNotEmpty()) {
                                    results[typeId] = finalReadings
                                    FlowsheetReadingSyncTask.setTemporaryLastReadingTime(
                                        accountKey, typeId, newReadings
                                    )
                                    AppPreferences.putBoolean(
                                        helper.buildSecurityNotificationKey(accountKey, typeId),
                                        false
                                    )
                                }
                            })
                    }
                }
                // Waits for every launched task; each task handles its own non-cancellation
                // errors, so one failing type does not stop the others. Deferreds added to the
                // list before this call are awaited too.
                return deferreds.awaitAll()
            }
        }
    }
}
