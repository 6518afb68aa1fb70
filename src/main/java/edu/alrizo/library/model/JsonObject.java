package edu.alrizo.library.model;

import android.util.JsonReader;

/**
 * Base class for all Json lookups
 *
 */
public class JsonObject<T> {

	/**
	 * Always returns null here; subclasses override this to read their model from the reader.
	 */
	public T getObject(JsonReader reader) throws Exception {
		//subclasses use this to grab their model
		return null;
	}
}
