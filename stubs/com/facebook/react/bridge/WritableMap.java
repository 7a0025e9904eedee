// Stand-in for React Native (not served): a JavaScript object built by native code.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
  void putString(String key, String value);

  void putBoolean(String key, boolean value);

  void putInt(String key, int value);

  void putMap(String key, ReadableMap value);
}
