// Stand-in for CWAC-Presentation's helper (not served): finds a presentation display through
// DisplayManager and tells its listener when one is there to show on, or is gone.
package com.commonsware.cwac.preso;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

public class PresentationHelper implements DisplayManager.DisplayListener {
  public interface Listener {
    void showPreso(Display display);

    void clearPreso(boolean switchToInline);
  }

  private final Listener listener;
  private final DisplayManager displayManager;
  private Display current;

  public PresentationHelper(Context context, Listener listener) {
    this.listener = listener;
    this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
  }

  public boolean isEnabled() {
    return displayManager != null;
  }

  public void onResume() {
    handleRoute();
    displayManager.registerDisplayListener(this, new Handler(Looper.getMainLooper()));
  }

  public void onPause() {
    listener.clearPreso(false);
    current = null;
    displayManager.unregisterDisplayListener(this);
  }

  private void handleRoute() {
    Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
    Display display = displays.length == 0 ? null : displays[0];
    if (display == null) {
      if (current != null) listener.clearPreso(true);
    } else if (current == null || current.getDisplayId() != display.getDisplayId()) {
      if (current != null) listener.clearPreso(false);
      listener.showPreso(display);
    }
    current = display;
  }

  @Override public void onDisplayAdded(int displayId) { handleRoute(); }
  @Override public void onDisplayChanged(int displayId) { handleRoute(); }
  @Override public void onDisplayRemoved(int displayId) { handleRoute(); }
}
