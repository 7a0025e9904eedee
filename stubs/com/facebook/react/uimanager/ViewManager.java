// Stand-in for React Native (not served): a native view that JavaScript can render.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {}
