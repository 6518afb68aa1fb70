package edu.alrizo.alrizo.model.hlp;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;

/**
 * The IQ part of an experiment ("ExperimentIQ", flagged by "IsIQPresent"). Experiment only reads
 * it and keeps it; no caller reads a field of it, so its object is consumed and nothing of it is
 * kept.
 */
public class Iq extends JsonObject<Iq> {

	public Iq() {
	}

	@Override
	public Iq getObject(JsonReader reader) throws Exception {
		Iq iq = new Iq();
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
		} else {
			reader.skipValue();
		}
		return iq;
	}
}
