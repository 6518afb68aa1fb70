package com.appdynamics.eumagent.runtime.private_;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Backs the DataListener proxy that SessionReplayBridge.startRecording adds to the recorder's
 * listener collection. onData calls are forwarded to the bridge, and hashCode and equals are
 * answered from key.
 */
public final class DataListenerHandler implements InvocationHandler {
    public SessionReplayBridge bridge;
    public Object key;

    public DataListenerHandler(SessionReplayBridge instance , Object key) {
        bridge = instance;
        this.key = key;
    }

    @Override

    public final Object invoke(Object proxy, Method method, Object[] args) {

        if (method.getName().equals("onData") && !(args == null || args.length != 2)) {
            //If number of blobs is more than or equal to 10, the arriving data is dropped
            if(SessionReplayBridge.getBlobStore(bridge) == null || SessionReplayBridge.getBlobStore(bridge).listBlobIds().size() < 10){
                // onDataReceived builds a RecordingBlob from the two arguments and publishes it on
                // the bridge's event bus.
                SessionReplayBridge.onDataReceived(bridge, args);
                return Boolean.TRUE;
            } else  return Boolean.FALSE;
        }

        if (method.getName().equals("hashCode")) {
            // The hash comes from key, so the proxy's hash matches its key's hash.
            return key.hashCode();
        }
        if (method.getName().equals("equals")) {
            int htA = key.hashCode();
            int htB = args[0].hashCode();
            return htA == htB;
        }
        // Any other method, toString included, returns null.
        return null;
    }
}
