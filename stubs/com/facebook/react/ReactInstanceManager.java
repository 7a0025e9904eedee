// Stand-in for React Native (host program and JavaScript runtime, not served). It creates the
// React context and every package's modules, calls their initialize(), and then tells its
// listeners that the context is ready. As in React Native, that happens asynchronously: the work
// is posted to the main looper when the first activity is created.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
  public interface ReactInstanceEventListener {
    void onReactContextInitialized(ReactContext context);
  }

  private final Application application;
  private final List<ReactPackage> packages;
  private final List<ReactInstanceEventListener> listeners = new ArrayList<>();
  private ReactApplicationContext currentReactContext;
  private boolean creating;

  ReactInstanceManager(Application application, List<ReactPackage> packages) {
    this.application = application;
    this.packages = packages;
  }

  public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
    listeners.add(listener);
  }

  public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
    listeners.remove(listener);
  }

  public ReactContext getCurrentReactContext() {
    return currentReactContext;
  }

  void createReactContextInBackground(final Activity activity) {
    if (creating) return;
    creating = true;
    new Handler(Looper.getMainLooper()).post(() -> {
      ReactApplicationContext context = new ReactApplicationContext(application);
      context.setCurrentActivity(activity);
      List<NativeModule> modules = new ArrayList<>();
      for (ReactPackage reactPackage : packages) {
        modules.addAll(reactPackage.createNativeModules(context));
      }
      context.setNativeModules(modules);
      for (NativeModule module : modules) {
        module.initialize();
      }
      currentReactContext = context;
      for (ReactInstanceEventListener listener : new ArrayList<>(listeners)) {
        listener.onReactContextInitialized(context);
      }
    });
  }

  void onHostResume(Activity activity) {
    if (currentReactContext != null) currentReactContext.setCurrentActivity(activity);
  }
}
