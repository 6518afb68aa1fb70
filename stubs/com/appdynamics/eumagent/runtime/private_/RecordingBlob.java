// Stand-in for a part of the monitoring agent (AppDynamics EUM) that no registry serves; the
// agent classes checked in beside it use it.
package com.appdynamics.eumagent.runtime.private_;

import android.util.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A session replay video segment: its bytes and the time range it covers.
 */
public final class RecordingBlob {
    public String blobId;
    public byte[] rawVideo;
    public TimeRange timeRange;

    public RecordingBlob(String blobId, byte[] rawVideo, String platform, Timestamp start, Timestamp end) {
        this.blobId = blobId;
        this.rawVideo = rawVideo;
        this.timeRange = new TimeRange(start, end, platform);
    }

    /**
     * Reads a blob written by BlobStore: the video bytes and the metadata JSON; both streams are
     * closed.
     */
    public RecordingBlob(String blobId, InputStream video, InputStream metaData) throws IOException {
        this.blobId = blobId;
        try (InputStream in = video) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            rawVideo = bytes.toByteArray();
        }
        long startUnixMs = 0;
        long endUnixMs = 0;
        String source = null;
        try (JsonReader reader = new JsonReader(new InputStreamReader(metaData, "UTF-8"))) {
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "startUnixMs":
                        startUnixMs = reader.nextLong();
                        break;
                    case "endUnixMs":
                        endUnixMs = reader.nextLong();
                        break;
                    case "source":
                        source = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
        }
        timeRange = new TimeRange(new Timestamp(0, startUnixMs), new Timestamp(0, endUnixMs), source);
    }
}
