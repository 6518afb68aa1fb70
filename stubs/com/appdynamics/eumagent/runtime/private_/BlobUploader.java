// Stand-in for a part of the monitoring agent (AppDynamics EUM) that no registry serves; the
// agent classes checked in beside it use it.
package com.appdynamics.eumagent.runtime.private_;

import java.util.concurrent.Executor;

/**
 * Hands recording blobs to the blob store on its executor; the store keeps them until they are
 * collected.
 */
public final class BlobUploader {
    public final Executor executor;
    public final BlobStore store;

    public BlobUploader(Executor executor, BlobStore store) {
        this.executor = executor;
        this.store = store;
    }

    public final class UploadTask implements Runnable {
        private final RecordingBlob blob;

        public UploadTask(RecordingBlob blob) {
            this.blob = blob;
        }

        @Override
        public void run() {
            store.putBlob(blob);
        }
    }
}
