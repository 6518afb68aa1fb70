/*
 * Identifies third-party push messages: the message counts as one when its data map contains a
 * "payload" key. A null message or data map gives false.
 */
package edu.alrizo.alrizo.utility;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class NotificationExtensionsKt {
    public static final  boolean isThirdPartyMessage( @Nullable RemoteMessage message) {
        if (message != null) {
            Map<String, String> data = message.getData();
            if (data != null) {
                return data.containsKey("payload");
            }
        }
        return false;
    }
}
