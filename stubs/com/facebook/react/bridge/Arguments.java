// Stand-in for React Native (not served): makes the maps that native code hands to JavaScript.
package com.facebook.react.bridge;

public class Arguments {
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }
}
