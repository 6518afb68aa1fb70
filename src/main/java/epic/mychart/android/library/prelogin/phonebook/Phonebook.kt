package epic.mychart.android.library.prelogin.phonebook

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The model for a phonebook stored in the database
 */
@Entity(indices = [Index("url", unique = true)])
data class Phonebook(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val url: String,
    val lastUpdated: String?,
)
