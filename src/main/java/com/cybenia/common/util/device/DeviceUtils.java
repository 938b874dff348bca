/*
 * Local name for the base DeviceUtils; it adds nothing of its own.
 */
package com.cybenia.common.util.device;

public class DeviceUtils extends com.cybenia.base.tools.device.DeviceUtils {
}
