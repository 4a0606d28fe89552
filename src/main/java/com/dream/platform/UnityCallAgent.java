/*
 * Callback that takes a method name and a string argument; Platform stores one without calling it.
 */
package com.dream.platform;

public interface UnityCallAgent {

    void callUnityMethod(String methodName, String args);
}
