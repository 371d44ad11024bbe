/*
 * Stand-in for Firebase Cloud Messaging (no push server here): keeps the subscribed topics and every
 * request in order for tests (getSubscribedTopics, getTopicRequests).
 */
package com.google.firebase.messaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private static final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        requests.add("subscribe:" + topic);
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        requests.add("unsubscribe:" + topic);
        topics.remove(topic);
    }

    /** The topics subscribed now (live set; a test may clear it). */
    public static Set<String> getSubscribedTopics() {
        return topics;
    }

    /** Every request in order, as "subscribe:topic" or "unsubscribe:topic" (live list; a test may clear it). */
    public static List<String> getTopicRequests() {
        return requests;
    }
}
