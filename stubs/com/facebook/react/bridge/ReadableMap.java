// Stand-in for React Native (not served): a JavaScript object handed to native code.
package com.facebook.react.bridge;

public interface ReadableMap {
  boolean hasKey(String name);

  String getString(String name);

  ReadableMap getMap(String name);
}
