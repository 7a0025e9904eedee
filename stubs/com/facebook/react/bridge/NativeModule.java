// Stand-in for React Native (not served): a native module that JavaScript reaches by its name.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();

  void initialize();

  void onCatalystInstanceDestroy();
}
