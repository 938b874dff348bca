/*
 * Local name for the base FLogger; every method is inherited.
 */
package com.cybenia.common.util.futils;

public class FLogger extends com.cybenia.base.tools.futils.FLogger {
}
