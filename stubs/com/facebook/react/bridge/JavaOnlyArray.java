// Stand-in for React Native (not served): an array held in Java.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements ReadableArray {
  private final List<?> values;

  private JavaOnlyArray(List<?> values) {
    this.values = values;
  }

  public static JavaOnlyArray from(List<?> list) {
    return new JavaOnlyArray(list);
  }

  @Override
  public ArrayList<Object> toArrayList() {
    return new ArrayList<>(values);
  }
}
