// Stand-in for Firebase Cloud Messaging (not to be had here): the instance id is made locally, once
// per process, and the messaging token is derived from it.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseInstanceId {
  private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
  private final String id = UUID.randomUUID().toString();

  public static FirebaseInstanceId getInstance() {
    return INSTANCE;
  }

  public Task<InstanceIdResult> getInstanceId() {
    return Tasks.forResult(new InstanceIdResult() {
      @Override public String getId() { return id; }
      @Override public String getToken() { return "token-" + id; }
    });
  }
}
