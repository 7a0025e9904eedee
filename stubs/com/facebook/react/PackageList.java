// Stand-in for React Native's autolinking output (generated at build time from node_modules): the
// packages of the native libraries that the app installs from npm.
package com.facebook.react;

import java.util.ArrayList;
import java.util.Arrays;
import org.devio.rn.splashscreen.SplashScreenReactPackage;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {}

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(new SplashScreenReactPackage()));
  }
}
