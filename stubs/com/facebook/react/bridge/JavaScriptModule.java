// Stand-in for React Native (JavaScript runtime, not served): a JavaScript object that native code
// calls.
package com.facebook.react.bridge;

public interface JavaScriptModule {}
