/*
 * Routes session replay traffic from the event bus. Start and stop calls drive the
 * SessionReplayControl. Each published RecordingBlob, such as one from
 * SessionReplayBridge.onDataReceived, gets its id suffixed and is queued for upload. The
 * constructor registers for all four handled event types, so events can arrive as soon as it is
 * built. A ViewersHelper event whose keep is false stops recording and clears the uploader's
 * store.
 */
package com.appdynamics.eumagent.runtime.private_;

import com.appdynamics.eumagent.runtime.Instrumentation;
import com.appdynamics.eumagent.runtime.logging.ADLog;

/**
 * Processes Session Replay calls from the AgentImpl.
 */
public final class SessionReplayDispatcher implements EventBus.Listener {
    public final EventBus agent;
    public final SessionReplayControl controller;
    public final BlobUploader uploader;
    public final AgentConfig config;
    public final IdGenerator idGenerator;

    public SessionReplayDispatcher(EventBus agent,
                                   SessionReplayControl controller,
                                   BlobUploader uploader, AgentConfig config, IdGenerator idGenerator) {
        this.agent = agent;
        this.controller = controller;
        this.uploader = uploader;
        this.config = config;
        this.idGenerator = idGenerator;
        agent.registry.register(RecordingStartCall.class, this);
        agent.registry.register(RecordingStopCall.class, this);
        agent.registry.register(RecordingBlob.class, this);
        agent.registry.register(ViewersHelper.class, this);
    }

    @Override
    public final void onEvent(Object event) {
        if (event instanceof RecordingStartCall) {
            // Recording starts only if remote config enables it, local capture is not disabled and
            // Instrumentation does not block it.
            if (!config.remote.sessionReplayEnabled || config.local.captureDisabled || Instrumentation.isSessionReplayBlocked()) {
                ADLog.logInfo("Not recording screen from API call because capturing is disabled");
            } else {
                ADLog.logInfo("Start screen recording from API call");
                // A refused start only logs; a recording already running is left alone.
                controller.start();
            }
        } else if (event instanceof RecordingBlob) {
            // A blob published as SessionReplay_<uuid> leaves as SessionReplay_<uuid>_<next id>.
            // The id is changed before the task is queued, so the upload sees the suffixed id.
            final RecordingBlob blob = (RecordingBlob) event;
            // suffix that blobId with a generated id
            blob.blobId += "_" + idGenerator.nextId();
            // The upload runs on the uploader's executor, so onEvent returns without waiting.
            // UploadTask is an inner class of BlobUploader, hence the this.uploader.new form.
            uploader.executor.execute(this.uploader.new UploadTask(blob));

        } else if (event instanceof ViewersHelper) {
            ViewersHelper instance = (ViewersHelper) event;
            if (!instance.keep) {
                // Stop runs before the clear, so if the clear throws, recording is still stopped
                // and the error is only logged.
                controller.stop();
                //clear the blob store
                try {
                    uploader.store.clear();
                } catch (Exception exception) {
                    ADLog.logAgentError("failed to purge session replay store ", exception);
                    return;
                }
            }
        } else if (event instanceof RecordingStopCall) {
            // An API stop only halts capture; unlike the ViewersHelper path, stored blobs are
            // kept.
            controller.stop();
        }
    }
}
