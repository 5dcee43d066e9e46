/*
 * Stand-in for React Native's ReactApplication: the application that hands the host its packages.
 */
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
