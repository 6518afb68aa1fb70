package epic.mychart.android.library.trackmyhealth.supportclasses

import epic.mychart.android.library.trackmyhealth.models.FlowsheetReading
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowWithReadings

/**
 * A cache that stores track my health data for each episode.
 */
object EpisodeReadingCache {

    // Maps an episode id to a list of flowsheet readings
    private val readingsByEpisode = HashMap<String, List<FlowsheetReading>>()

    // Maps an episode id to its key map
    private val keyMapsByEpisode = HashMap<String, HashMap<Long, HashMap<Long, Int>>>()

    // Maps an episode id to its data map
    private val dataMapsByEpisode = HashMap<String, HashMap<Long, HashMap<Long, MutableList<Long>?>>>()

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
    fun keyMapFor(episodeId: String): HashMap<Long, HashMap<Long, Int>>{
        // Creates and stores an empty map on first access, so callers can fill the returned map in
        // place and later calls see the same instance.
        return keyMapsByEpisode.computeIfAbsent(episodeId) { HashMap() }
    }

    /**
     * Gets the data map for the given episode id
     */
    @JvmStatic
    fun dataMapFor(episodeId: String): HashMap<Long, HashMap<Long, MutableList<Long>?>>{
        // Same get-or-create rule as the key map: the returned map is live and shared per episode.
        return dataMapsByEpisode.computeIfAbsent(episodeId) { HashMap() }
    }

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
