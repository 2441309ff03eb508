/*
 * Stand-in for Google Cloud Messaging's client (not served by any registry), a push service:
 * register() gives a registration id made for this app instance, with no network; getMessageType
 * reads the type a received push intent carries.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;
    private final String instanceId = UUID.randomUUID().toString().replace("-", "");

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("No sender id");
        }
        StringBuilder id = new StringBuilder(instanceId);
        for (String sender : senderIds) {
            if (sender == null || sender.trim().isEmpty()) {
                throw new IOException("No sender id");
            }
            id.append(':').append(sender.trim());
        }
        return id.toString();
    }

    /** "message_type" of the push intent; a push with none is a plain message. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
