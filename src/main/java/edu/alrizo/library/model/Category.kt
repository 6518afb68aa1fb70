/*
 * Holds a category read from JSON and passed between Android components as a Parcelable.
 */
package edu.alrizo.library.model

import android.os.Parcelable
import android.util.JsonReader
import android.util.JsonToken
import edu.alrizo.library.utility.SafeJsonParsing
import kotlinx.parcelize.Parcelize

@Parcelize
data class Category(val id: String = "",
                    val name: String = "",
                    val type: String = "") : JsonObject<Category>(), Parcelable {

  /**
   * Builds a new Category from the reader and ignores this instance's fields, so a default
   * Category() can act as the parser. Keys that are absent stay empty strings.
   */
  @Throws(Exception::class)
  override fun getObject(jsonReader: JsonReader): Category {
    var categoryId = ""
    var categoryName = ""
    var categoryType = ""
    if (jsonReader.peek() != JsonToken.NULL) {
      jsonReader.beginObject()
      while (jsonReader.hasNext()) {
        when (if (jsonReader.peek() != JsonToken.NULL) jsonReader.nextName() else "") {
          "Id" -> categoryId = SafeJsonParsing.safeFieldString(jsonReader)
          "Name" -> categoryName = SafeJsonParsing.safeFieldString(jsonReader)
          "Type" -> categoryType = SafeJsonParsing.safeFieldString(jsonReader)
          else -> jsonReader.skipValue()
        }
      }
      jsonReader.endObject()
    } else {
      // A JSON null must still be consumed, and it yields a Category whose fields are all empty.
      jsonReader.nextNull()
    }
    return Category(categoryId, categoryName, categoryType)
  }
}
