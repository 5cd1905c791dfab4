// Stand-in for React Native's Promise (the host that loads this code), not the real library.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(Throwable reason);
}
