package com.cybenia.common.util;

/**
 * The account and UI code's name for the SDK toolbox; ToastUtil and ResUtil are inherited.
 */
public class Utils extends com.cybenia.base.tools.Utils {
}
