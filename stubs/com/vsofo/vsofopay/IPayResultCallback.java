/*
 * Stand-in for the vsofo pay SDK's result callback (outside code, not served). The caller
 * implements no method, and the stand-in SDKAPI never calls back.
 */
package com.vsofo.vsofopay;

public interface IPayResultCallback {
}
