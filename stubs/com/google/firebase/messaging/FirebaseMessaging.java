// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (Google's push server can't be had):
// it records the topics this device subscribes to.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Set<String> mTopics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        mTopics.add(topic);
    }

    public Set<String> getSubscribedTopics() {
        return mTopics;
    }
}
