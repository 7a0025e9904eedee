// Stand-in for React Native (JavaScript runtime, not served): the promise that the bridge hands to
// a module method. As in JavaScript, only its first settlement counts.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
  private Callback resolve;
  private Callback reject;

  public PromiseImpl(Callback resolve, Callback reject) {
    this.resolve = resolve;
    this.reject = reject;
  }

  @Override
  public synchronized void resolve(Object value) {
    if (resolve != null) resolve.invoke(value);
    resolve = null;
    reject = null;
  }

  @Override
  public synchronized void reject(Throwable throwable) {
    if (reject != null) reject.invoke(throwable);
    resolve = null;
    reject = null;
  }
}
