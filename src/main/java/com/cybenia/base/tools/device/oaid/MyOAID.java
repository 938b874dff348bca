/*
 * Forwards the support check and the OAID lookup to the library's class of the same name, adapting
 * its callback to this package's ResultCallBack.
 */
package com.cybenia.base.tools.device.oaid;

import android.content.Context;

/**
 * The SDK's wrapper of the OAID library.
 */
public class MyOAID {
    public static boolean isSupportOAID(Context context) {
        return com.flayone.oaid.MyOAID.isSupportOAID(context);
    }

    public static void getOAID(Context context, ResultCallBack callBack) {
        com.flayone.oaid.MyOAID.getOAID(context, callBack::onResult);
    }
}
