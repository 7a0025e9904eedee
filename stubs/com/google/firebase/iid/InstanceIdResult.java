// Stand-in for Firebase Cloud Messaging (not to be had here): this app instance's id and token.
package com.google.firebase.iid;

public interface InstanceIdResult {
  String getId();

  String getToken();
}
