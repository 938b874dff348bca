/*
 * Receives the OAID that MyOAID.getOAID looks up.
 */
package com.cybenia.base.tools.device.oaid;

public interface ResultCallBack {
    void onResult(String oaid);
}
