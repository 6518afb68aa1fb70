// Stand-in for the monitoring agent's repackaged copy of Gson's JsonWriter (AppDynamics EUM, not
// served by any registry): it is Gson's JsonWriter.
package com.appdynamics.repacked.gson.stream;

import java.io.Writer;

public class JsonWriter extends com.google.gson.stream.JsonWriter {
    public JsonWriter(Writer out) {
        super(out);
    }
}
