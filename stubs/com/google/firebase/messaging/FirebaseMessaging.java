// Stand-in for Firebase Cloud Messaging (not to be had here): keeps this device's topic
// subscriptions; each call completes at once.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
  private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
  private final Set<String> topics = Collections.synchronizedSet(new TreeSet<>());

  public static FirebaseMessaging getInstance() {
    return INSTANCE;
  }

  public Task<Void> subscribeToTopic(String topic) {
    topics.add(topic);
    return Tasks.forResult(null);
  }

  public Task<Void> unsubscribeFromTopic(String topic) {
    topics.remove(topic);
    return Tasks.forResult(null);
  }

  public Set<String> getSubscribedTopics() {
    return topics;
  }
}
