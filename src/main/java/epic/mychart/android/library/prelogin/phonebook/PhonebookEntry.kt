package epic.mychart.android.library.prelogin.phonebook

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Basic entity that contains the information for a single server to show in launch phonebook.
 */
@Entity
internal data class PhonebookEntry(
    @PrimaryKey val phonebookId: Int,
    val orgId: String,
    val webServerXml: String
)
