// Stand-in for React Native's ReactMethod (the host that loads this code), not the real library.
package com.facebook.react.bridge;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a module method that JS may call. */
@Retention(RetentionPolicy.RUNTIME)
public @interface ReactMethod {
}
