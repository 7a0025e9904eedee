// Stand-in for React Native (host program, not served): the application that owns the host.
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
