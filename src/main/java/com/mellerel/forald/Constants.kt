/*
 * Holds one shared compile-time string constant, a qualified name within this package.
 */
package com.mellerel.forald

object Constants {
    const val JAR_NAME = "com.mellerel.forald.PluginImpl"
}
