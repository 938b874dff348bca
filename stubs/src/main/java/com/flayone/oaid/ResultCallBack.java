// Stand-in for the OAID library's result callback.
package com.flayone.oaid;

public interface ResultCallBack {
    void onResult(String oaid);
}
