// Stand-in for React Native (not served): a map held in Java; a missing key throws
// NoSuchKeyException, as the bridge's maps do.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
  private final Map<String, Object> values = new LinkedHashMap<>();

  public static JavaOnlyMap from(Map<String, ?> map) {
    JavaOnlyMap result = new JavaOnlyMap();
    for (Map.Entry<String, ?> entry : map.entrySet()) {
      Object value = entry.getValue();
      result.values.put(entry.getKey(), value instanceof Map ? from((Map<String, ?>) value) : value);
    }
    return result;
  }

  private Object get(String name) {
    // A missing key throws here, as React Native's native-backed maps do; React Native's own
    // JavaOnlyMap instead returns null from getString for a missing key.
    if (!values.containsKey(name)) throw new NoSuchKeyException(name);
    return values.get(name);
  }

  @Override public boolean hasKey(String name) { return values.containsKey(name); }
  @Override public String getString(String name) { return (String) get(name); }
  @Override public ReadableMap getMap(String name) { return (ReadableMap) get(name); }
  @Override public void putString(String key, String value) { values.put(key, value); }
  @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
  @Override public void putInt(String key, int value) { values.put(key, value); }
  @Override public void putMap(String key, ReadableMap value) { values.put(key, value); }

  @Override
  public String toString() {
    return values.toString();
  }
}
