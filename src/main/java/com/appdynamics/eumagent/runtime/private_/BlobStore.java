package com.appdynamics.eumagent.runtime.private_;

import android.os.SystemClock;

import com.appdynamics.eumagent.runtime.logging.ADLog;
import com.appdynamics.repacked.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A simple store for managing Recording Blobs across app sessions. The Recording Blobs are stored directly in internal storage.
 * <p>
 * A blob is referenced by a String blobId.
 * <p>
 * Limitations of this store:
 * - No cleanup mechanism for when the agent is out of internal storage
 */
public final class BlobStore implements EventBus.Listener {
    /**
     * The maximum number of blobs to keep in memory and on disk combined.
     */
    private static final int MAX_DISK_BLOBS = 15;
    /**
     * How long the store should wait before persisting all currently-buffered blobs to disk. In milliseconds.
     */
    private static final int PERSIST_BLOBS_INTERVAL_MS = 60 * 1000;
    /**
     * The directory for out recording blobs
     */
    public final File directory;
    /**
     * Blob ids found on disk, oldest-modified first, so eviction removes the oldest ones first.
     */
    public Set<String> blobIdsOnDisk;
    /**
     * Cached count of blob files on disk; -1 means the directory has not been scanned yet and the
     * next loadDiskIndex rescans it.
     */
    public int blobCountOnDisk = -1;
    /**
     * Binds an arbitrary blob object to a String id
     */
    public final Map<String, RecordingBlob> blobsInMemory;
    /**
     * Uptime-based time of the last store activity; the persist task compares it against
     * uptimeMillis.
     */
    public long lastActivityMillis = 0; // time of the last interaction with the store

    public BlobStore(File directory, EventBus agent, ScheduledThreadPoolExecutor executor) {
        this.directory = directory;
        // Insertion-ordered map: putBlob removes and re-inserts, so iteration runs from least to
        // most recently put.
        blobsInMemory = new LinkedHashMap<>(16, 1f);
        blobIdsOnDisk = new LinkedHashSet<>(16, 1f);
        // Persists idle buffered blobs every 60 s after a first delay of 60 s, on the shared
        // executor.
        executor.scheduleWithFixedDelay(new PersistTask(), PERSIST_BLOBS_INTERVAL_MS, PERSIST_BLOBS_INTERVAL_MS, TimeUnit.MILLISECONDS);
        agent.registry.register(AppBackgroundEvent.class, this);
    }

    @Override
    public final void onEvent(Object event) {
        if (event instanceof AppBackgroundEvent) {
            // Going to the background flushes buffered blobs so they are on disk if the process is
            // then killed.
            persistAll();
        }
    }

    /**
     * Persists all currently-buffered blobs
     */
    public final class PersistTask implements Runnable {

        @Override
        public final void run() {
            long currentTime = SystemClock.uptimeMillis();

            long lastActivity = getLastActivityMillis(BlobStore.this);

                    /*
                    * Only flush the blob store if no activity has happened for a while
                    */

            if (lastActivity + PERSIST_BLOBS_INTERVAL_MS < currentTime) {
                ADLog.logVerbose("Persisting blobs due to lack of activity");
                flushBlobs(BlobStore.this);
            } else {
                ADLog.logVerbose("Not persisting blobs, due to too much activity");
            }
        }
    }

    public static long getLastActivityMillis(BlobStore blobStore) {
        return blobStore.lastActivityMillis;
    }

    public static void flushBlobs(BlobStore blobStore) {
        blobStore.persistAll();
    }

    /**
     * Buffers a blob in memory, evicting old blobs first if the store is full.
     */
    public final synchronized void putBlob(RecordingBlob blob) {
        // Only a new id can grow the store; replacing an existing id needs no eviction.
        if (!blobsInMemory.containsKey(blob.blobId)) {
            evictOldBlobs();
        }
        blobsInMemory.remove(blob.blobId); // remove to move it as the most recently used blob...
        blobsInMemory.put(blob.blobId, blob);
        lastActivityMillis = SystemClock.uptimeMillis();
    }

    public final synchronized void clear() {

        // The disk id set is only cleared when memory held blobs; the -1 count below forces a
        // rescan either way.
        if (blobsInMemory != null && !blobsInMemory.isEmpty()) {
            blobsInMemory.clear();
            blobIdsOnDisk.clear();
        }

        blobCountOnDisk = -1;

        // Deletes every file in the directory, not just blob files; listFiles returns null if the
        // directory is missing or unreadable.
        File fileList[] = directory.listFiles();

        if(fileList == null){
            return;
        }

        for (File currentFile : fileList) {
            currentFile.delete();
        }
    }

    /**
     * Returns the blobId's of all recording blobs currently managed by the store
     */
    public final synchronized Set<String> listBlobIds() {
        loadDiskIndex();
        Set<String> ids = new HashSet<>(blobIdsOnDisk);
        ids.addAll(blobsInMemory.keySet());
        ADLog.log(1, "Total blobs returned: %d", ids.size());
        return ids;
    }

    public final synchronized RecordingBlob getBlob(String blobId) {
        try {
            // Buffered blobs win over disk copies; a missing file makes loadBlob throw, and the
            // caller gets null.
            return blobsInMemory.containsKey(blobId) ? blobsInMemory.get(blobId) : loadBlob(blobId);
        } catch (Exception e) {
            ADLog.log(3, "Failed to open blob input stream for blob %s", new File(directory, "sessionreplay" + "-" + blobId + ".blob"));
            return null;
        }
    }

    /**
     * Returns whether a recording blob is a file that BlobStore needs to care about.
     * <p>
     * Files needing attention are only regular files with a name like sessionreplay-*.blob
     *
     * @param file Some filesystem file.
     * @return If the file is a blob file.
     */
    public static boolean isBlobFile(File file) {
        return file.isFile() && file.getName().startsWith("sessionreplay-") && file.getName().endsWith(".blob");
    }

    /**
     * Removes a recording blob from internal store. It's called automatically when the threshold of the number of blobs stored is reached.
     */
    public final synchronized void removeBlob(String blobId) {
        loadDiskIndex();
        // An id present both on disk and in memory loses only its disk copy here; the buffered
        // copy stays.
        if (blobIdsOnDisk.contains(blobId)) {
            blobIdsOnDisk.remove(blobId);
            deleteBlobFiles(blobId);
        } else {
            blobsInMemory.remove(blobId);
            ADLog.log(1, "Removing blob from memory: %s", blobId);
        }
        lastActivityMillis = SystemClock.uptimeMillis();

    }

    private synchronized void deleteBlobFiles(String blobId) {
        lastActivityMillis = SystemClock.uptimeMillis();
        // Assumes the id was counted on disk; callers reach here only after confirming that via
        // blobIdsOnDisk.
        blobCountOnDisk--;
        File blobFile = new File(directory, "sessionreplay-" + blobId + ".blob");
        File metaDataFile = new File(directory, "sessionreplay-" + blobId + "_" + "metadata" + ".json");
        ADLog.log(1, "Deleting blob from disk: %s", blobFile.getAbsolutePath());
        blobFile.delete();
        metaDataFile.delete();
    }

    /**
     * Scans the disk for all stored recording blobs that were accessed by the app previously
     */
    private void loadDiskIndex() {
        // Scans at most once until clear() resets the count to -1; after that the id set and count
        // are kept up to date by hand.
        if (blobCountOnDisk == -1) {
            File[] files = directory.listFiles();
            if (files == null) {
                blobCountOnDisk = 0;
                blobIdsOnDisk = new LinkedHashSet<>();
                return;
            }

            Arrays.sort(files, byLastModified); // least-recently updated files first
            Set<String> blobIds = new LinkedHashSet<>();
            for (File f : files) {
                if (isBlobFile(f)) {
                    final String filename = f.getName();
                    // Strips the 14-character "sessionreplay-" prefix and the 5-character ".blob"
                    // suffix, e.g. "sessionreplay-abc.blob" gives "abc".
                    String blobId = filename.substring(14, filename.length() - 5);
                    blobIds.add(blobId);
                }
            }
            blobCountOnDisk = blobIds.size();
            ADLog.log(1, "Found %d blobs stored on disk", blobIds.size());
            blobIdsOnDisk = blobIds;
        }
    }


    /**
     * Compares two files' modification dates.
     */
    public final static Comparator<File> byLastModified = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            // Explicit comparison instead of subtraction, so large timestamp differences cannot
            // overflow an int.
            return a.lastModified() < b.lastModified() ? -1
                    : a.lastModified() > b.lastModified() ? 1 : 0;
        }
    };

    /**
     * Creates one blob in the directory specified.
     */
    public final synchronized void writeBlob(RecordingBlob rb) {
        if (rb.rawVideo == null) {
            ADLog.logAgentError("blob.rawVideoBlob == null");
            return;
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File blobFile = new File(directory, "sessionreplay-" + rb.blobId + ".blob");
        File metaDataFile = new File(directory, "sessionreplay-" + rb.blobId + "_" + "metadata" + ".json");
        if (ADLog.isVerboseLoggingEnabled()) {
            ADLog.log(1, "Storing video blob to: %s", blobFile.getAbsolutePath());
        }
        FileOutputStream blobOut = null;
        FileOutputStream metaDataoutputStream = null;
        // An existing file is not rewritten; its id only moves to the most recent end of the
        // order, and the count stays the same.
        if (blobFile.exists()) {
            // update mapping to most recently used Session Replay recording
            blobIdsOnDisk.remove(rb.blobId);
            blobIdsOnDisk.add(rb.blobId);
        } else {
            try {
                blobOut = new FileOutputStream(blobFile);
                blobOut.write(rb.rawVideo);
                metaDataoutputStream = new FileOutputStream(metaDataFile);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(metaDataoutputStream);
                JsonWriter writer = new JsonWriter(outputStreamWriter);
                TimeRange timeRange = rb.timeRange;
                String blobId = rb.blobId;
                writer.beginObject();
                writer.name("blobId").value(blobId);
                writer.name("startUnixMs").value(timeRange.start.unixMs);
                writer.name("endUnixMs").value(timeRange.end.unixMs);
                writer.name("source").value(timeRange.source);
                writer.endObject();
                writer.flush();
                // The id is recorded only after both files are written; on an IOException it is
                // not indexed, but a partial file may remain on disk.
                blobIdsOnDisk.add(rb.blobId);
                blobCountOnDisk++;
            } catch (IOException e) {
                ADLog.logAgentError("Failed to put blob", e);
            } finally {
                try {
                    if (blobOut != null) {
                        blobOut.close();
                    }
                    if (metaDataoutputStream != null) {
                        metaDataoutputStream.close();
                    }
                } catch (IOException e) {
                    ADLog.logAgentError("Failed to close blob output stream", e);
                }
            }
        }
        // Refreshes the modification time so the next disk scan orders this blob as the most
        // recent.
        blobFile.setLastModified(System.currentTimeMillis());
    }

    public final synchronized RecordingBlob loadBlob(String blobId) throws IOException {
        File blobFile = new File(directory, "sessionreplay-" + blobId + ".blob");
        File metaDataFile = new File(directory, "sessionreplay-" + blobId + "_" + "metadata" + ".json");
        if (ADLog.isVerboseLoggingEnabled()) {
            ADLog.log(1, "Reading recording blob at: %s", blobFile.getAbsolutePath());
        }
        // The caller owns both returned streams; they stay open until RecordingBlob or its user
        // closes them.
        InputStream inputStream = Files.newInputStream(blobFile.toPath());
        InputStream metaDataInputstream;
        try {
            metaDataInputstream = Files.newInputStream(metaDataFile.toPath());
        } catch (IOException e) {
            inputStream.close();
            throw e;
        }
        return new RecordingBlob(blobId, inputStream, metaDataInputstream);
    }

    /**
     * Removes old blobs from internal store. It's called automatically when the threshold of the number of blobs stored is reached.
     */
    public final synchronized void evictOldBlobs() {
        loadDiskIndex();
        int numMemory = blobsInMemory.size();
        int numDisk = blobCountOnDisk;
        // Example: 3 in memory and 14 on disk against a limit of 15 gives 2 to remove, oldest disk
        // blobs first, then oldest buffered ones.
        int toRemove = Math.max(0, (numMemory + numDisk) - MAX_DISK_BLOBS);
        ADLog.log(1, "Blobs in memory and disk are : %d and %d respectively", numMemory, numDisk);
        // removeBlob takes disk ids out of blobIdsOnDisk, so this walks a copy of it.
        for (Iterator<String> i = new ArrayList<>(blobIdsOnDisk).iterator(); toRemove > 0 && i.hasNext(); toRemove--) {
            String k = i.next();
            this.removeBlob(k);
        }
        for (Iterator<String> i = blobsInMemory.keySet().iterator(); toRemove > 0 && i.hasNext(); toRemove--) {
            i.next();
            i.remove();
        }
    }

    /**
     * Writes all in-memory (i.e. buffered) blobs to disk.
     */
    public final synchronized void persistAll() {
        ADLog.logVerbose("Persisting all blobs now");

        // Each blob is removed from the buffer even if its write failed, so a failed blob is
        // dropped instead of retried.
        for (Iterator<RecordingBlob> i = blobsInMemory.values().iterator(); i.hasNext(); ) {
            writeBlob(i.next());
            i.remove();
        }
    }
}
