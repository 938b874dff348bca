/*
 * Public, non-final static version strings for the SDK and its Facebook and Google integrations.
 */
package com.cybenia.base;

public class Costants {


    public static String ALD_SDK_VERSION = "v2.3.9.6";

    public static String FACEBOOK_SDK_VERSION = "2.3.0";
    public static String GOOGLE_SDK_VERSION = "2.3.0";

}
