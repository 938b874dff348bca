/*
 * Local name for the base Logger; every method is inherited.
 */
package com.cybenia.common.util.futils;

public class Logger extends com.cybenia.base.tools.futils.Logger {
}
