package epic.mychart.android.library.trackmyhealth.supportclasses

import epic.mychart.android.library.trackmyhealth.models.FlowsheetReading
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowWithReadings
import java.util.Date

/**
 * A cache that stores track my health data for each episode.
 */
object EpisodeReadingCache {

    // Maps an episode id to a list of flowsheet readings
    private val readingsByEpisode = HashMap<String, List<FlowsheetReading>>()

    // Maps an episode id to its key map: each row's key to the row with all of its readings
    private val keyMapsByEpisode = HashMap<String, HashMap<String, FlowsheetRowWithReadings>>()

    // Maps an episode id to its data map: each row's key to the instant of its latest reading
    private val dataMapsByEpisode = HashMap<String, HashMap<String, Date>>()

    // Maps the episode id to the list of flowsheet rows
    private val rowsByEpisode = HashMap<String, ArrayList<FlowsheetRowWithReadings>>()

    /**
     * Gets the list of flowsheet reading for the given episode id
     */
    @JvmStatic
    fun readingsFor(episodeId: String): List<FlowsheetReading>? = readingsByEpisode[episodeId]

    /**
     * Stores the list of flowsheet readings for the episode
     */
    @JvmStatic
    fun storeReadings(episodeId: String, readings: List<FlowsheetReading>) {
        // Replaces any earlier list for this episode rather than merging with it.
        readingsByEpisode[episodeId] = readings
    }

    /**
     * Gets the key map for the given episode id
     */
    @JvmStatic
    fun keyMapFor(episodeId: String): HashMap<String, FlowsheetRowWithReadings> {
        // Creates and stores an empty map on first access, so callers can fill the returned map in
        // place and later calls see the same instance.
        return keyMapsByEpisode.computeIfAbsent(episodeId) { HashMap() }
    }

    /**
     * Gets the data map for the given episode id
     */
    @JvmStatic
    fun dataMapFor(episodeId: String): HashMap<String, Date> {
        // Same get-or-create rule as the key map: the returned map is live and shared per episode.
        return dataMapsByEpisode.computeIfAbsent(episodeId) { HashMap() }
    }

    /**
     * Gets the row map for the given episode id: the key map, by which the row detail screens
     * look a row up.
     */
    @JvmStatic
    fun rowMapFor(episodeId: String): HashMap<String, FlowsheetRowWithReadings> = keyMapFor(episodeId)

    /**
     * Gets the rows for the given episode id
     */
    @JvmStatic
    fun rowsFor(episodeId: String): ArrayList<FlowsheetRowWithReadings> {
        // Never returns null; an unknown episode gets a new empty list that stays stored in the
        // cache.
        return rowsByEpisode.computeIfAbsent(episodeId) { ArrayList() }
    }

    /**
     * Adds the row to the list of rows for the episode id
     */
    @JvmStatic
    fun addRow(episodeId: String, rowWithReadings: FlowsheetRowWithReadings) {
        // Appends without checking for duplicates, so adding the same row twice leaves it in the
        // list twice.
        rowsFor(episodeId).add(rowWithReadings)
    }

    /**
     * Clears all stored data in the cache
     */
    @JvmStatic
    fun clearAll() {
        // Empties all four maps together so no episode is left with readings but stale rows or
        // maps.
        readingsByEpisode.clear()
        keyMapsByEpisode.clear()
        dataMapsByEpisode.clear()
        rowsByEpisode.clear()
    }
}
