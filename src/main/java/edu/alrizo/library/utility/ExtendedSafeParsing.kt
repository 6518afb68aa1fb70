/*
 * Reads numbers from a JsonReader and turns a JSON null into zero instead of an error.
 */
package edu.alrizo.library.utility

import android.util.JsonReader
import android.util.JsonToken

abstract class ExtendedSafeParsing {
  companion object {
    fun getDouble(jsonReader: JsonReader): Double {
      var temp = 0.0
      val token: JsonToken? = jsonReader.peek()
      // The null is consumed with nextNull, so the reader moves past the value in both cases.
      if (token == JsonToken.NULL) jsonReader.nextNull() else temp = jsonReader.nextDouble()
      return temp
    }

    fun getInt(jsonReader: JsonReader): Int {
      var temp = 0
      val token: JsonToken? = jsonReader.peek()
      // nextInt throws NumberFormatException when the value is not exactly an int, such as 1.5.
      if (token == JsonToken.NULL) jsonReader.nextNull() else temp = jsonReader.nextInt()
      return temp
    }

    fun getLong(jsonReader: JsonReader): Long {
      var temp: Long = 0
      val token: JsonToken? = jsonReader.peek()
      if (token == JsonToken.NULL) jsonReader.nextNull() else temp = jsonReader.nextLong()
      return temp
    }
  }
}
