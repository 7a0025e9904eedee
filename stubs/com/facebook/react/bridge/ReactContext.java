// Stand-in for React Native (host program and JavaScript runtime, not served). It holds the
// native modules and the current activity. Events emitted to JavaScript are printed and kept.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
  private final List<Map.Entry<String, Object>> emittedEvents =
      Collections.synchronizedList(new ArrayList<>());
  private final RCTDeviceEventEmitter eventEmitter =
      (eventName, data) -> {
        System.out.println("event " + eventName + " " + data);
        emittedEvents.add(new SimpleEntry<>(eventName, data));
      };
  private List<NativeModule> nativeModules = new ArrayList<>();
  private Activity currentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    // Every interface is given the one local emitter, so asking for any JavaScript module other
    // than RCTDeviceEventEmitter throws ClassCastException; React Native instead returns a proxy
    // that calls into JavaScript.
    return jsInterface.cast(eventEmitter);
  }

  public List<Map.Entry<String, Object>> getEmittedEvents() {
    return emittedEvents;
  }

  public NativeModule getNativeModule(String moduleName) {
    for (NativeModule module : nativeModules) {
      if (module.getName().equals(moduleName)) return module;
    }
    return null;
  }

  public void setNativeModules(List<NativeModule> modules) {
    nativeModules = modules;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }
}
