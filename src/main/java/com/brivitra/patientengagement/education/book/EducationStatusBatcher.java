/*
 * Gathers per-element education status changes and sends them to the web service in batches, with
 * at most one request outstanding at a time. recordStatus queues a status code unless it matches
 * the value last sent or saved for that element. More than 20 queued entries flush at once;
 * otherwise a 5-second timer is restarted. A flush posts sendUpdates to the main looper, which
 * moves the queue into sentStatuses and starts the request. Success turns sent entries into saved
 * ones; failure puts them back in the queue unless a newer status for the same key was recorded
 * meanwhile.
 */
package com.brivitra.patientengagement.education.book;

import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.EducationServiceProvider;
import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.brivitra.patientengagement.education.models.EducationElement;
import com.brivitra.patientengagement.education.models.EducationStatusUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

class EducationStatusBatcher {

    private final EncounterContext encounterContext;
    /**
     * Element key to status code waiting to be sent.
     */
    private Map pendingUpdates = new HashMap<>();
    /**
     * Entries in the request now outstanding; while this is non-empty no new batch is sent.
     */
    private Map sentStatuses = new HashMap<>();
    /**
     * Element key to the status code the server last confirmed.
     */
    private Map savedStatuses = new HashMap<>();
    private Timer flushTimer = new Timer();
    /**
     * The currently scheduled flush, or null when none is armed.
     */
    private TimerTask refreshTask;

    public EducationStatusBatcher(EncounterContext encounterContext) {
        this.encounterContext = encounterContext;
    }

    /**
     * An in-flight value is compared before a saved one because it is the newest the server will
     * hold. Example: saved "X", then recording X drops any queued change and sends nothing, while
     * recording Y queues Y.
     */
    public synchronized void recordStatus(EducationStatusEnum statusEnum, EducationElement element) {
        String status = EducationStatusEnum.getStatusCode(statusEnum);

        if (sentStatuses.containsKey(element.getElementKey())) {
            if (!((String) sentStatuses.get(element.getElementKey())).equalsIgnoreCase(status))
                pendingUpdates.put(element.getElementKey(), status);
            else
                pendingUpdates.remove(element.getElementKey());
        } else {
            if (savedStatuses.containsKey(element.getElementKey())) {
                if (!((String) savedStatuses.get(element.getElementKey())).equalsIgnoreCase(status))
                    pendingUpdates.put(element.getElementKey(), status);
                else
                    pendingUpdates.remove(element.getElementKey());
            } else {
                pendingUpdates.put(element.getElementKey(), status);
            }
        }

        // The 21st distinct queued key sends immediately instead of waiting for the timer.
        if (pendingUpdates.size() > 20)
            flush(true);
        else
            armFlushTimer();
    }

    /**
     * Unlike flushNow, a flush requested while a batch is in flight is dropped instead of being
     * retried by the timer.
     */
    public void requestFlush() { flush(false); }

    /**
     * With shouldWrap true, a busy or failed send re-arms the timer so queued entries go out
     * later.
     */
    public void flushNow() { flush(true); }

    private synchronized void flush(final boolean shouldWrap) {
        cancelFlushTimer();
        if (!sentStatuses.isEmpty()) {
            if (shouldWrap)
                armFlushTimer();
            // Only one request may be outstanding, so queued entries stay until it finishes.
            return;
        }
        if (pendingUpdates.isEmpty())
            return;
        // The timer thread also calls flush, so posting moves the actual send onto the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sendUpdates(shouldWrap);
            }
        });
    }

    /**
     * Every shown caller holds the batcher lock. Restarting the countdown on each call means a
     * steady stream of records delays the send until 5 seconds of quiet.
     */
    private void armFlushTimer() {
        cancelFlushTimer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                flush(false);
            }
        };
        flushTimer.schedule(refreshTask, 5 * 1000); // 5 seconds
    }

    private void cancelFlushTimer() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * State is checked again because another send or a new record may have run between the post
     * and this call.
     */
    private synchronized void sendUpdates(final boolean shouldWrap) {
        if (!sentStatuses.isEmpty() || pendingUpdates.isEmpty())
            return;
        List<EducationStatusUpdate> updates = new ArrayList<>();
        Iterator mapIterator = pendingUpdates.entrySet().iterator();
        while (mapIterator.hasNext()) {
            Map.Entry pair = (Map.Entry) mapIterator.next();
            updates.add(new EducationStatusUpdate((String) pair.getKey(), (String) pair.getValue()));
            // Recording the batch as in flight blocks further sends and lets recordStatus compare
            // against it.
            sentStatuses.put(pair.getKey(), pair.getValue());
        }
        pendingUpdates.clear();

        // With no encounter the entries go back to pending, so a later flush can send them.
        if (encounterContext.getEncounter() == null) {
            pendingUpdates.putAll(sentStatuses);
            sentStatuses.clear();
            return;
        }
        IWebService webService = EducationServiceProvider.getInstance().updateEducationStatus(updates, encounterContext, encounterContext.getEncounter().getIdentifier(), encounterContext.getEncounter().getUniversalIdentifier());
        webService.setCompleteListener(new OnWebServiceCompleteListener<Void>() {
            @Override
            public void onWebServiceComplete(Void result) {
                synchronized (EducationStatusBatcher.this) {
                // The confirmed values become the baseline that later records are compared
                // against.
                for (Iterator<Map.Entry<String, String>> iter = sentStatuses.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry<String, String> pair = iter.next();
                    savedStatuses.put(pair.getKey(), pair.getValue());
                }
                sentStatuses.clear();
                // success
                }
            }
        });
        webService.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException wse) {
                synchronized (EducationStatusBatcher.this) {
                for (Iterator<Map.Entry<String, String>> iterator = sentStatuses.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<String, String> pair = iterator.next();
                    // A status recorded while the request was running is newer, so it is not
                    // overwritten by the failed value.
                    if (!pendingUpdates.containsKey(pair.getKey()))
                        pendingUpdates.put(pair.getKey(), pair.getValue());
                }
                sentStatuses.clear();
                // Only flushNow-style sends retry on their own after failure; others wait for the
                // next record or flush.
                if (shouldWrap)
                    armFlushTimer();
                }
            }
        });
        webService.run();
    }
}
