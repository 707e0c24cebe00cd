/*
 * Moshi fills this open map of settings, which starts empty.
 */
package com.telvator.bfglib.config

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RaveConfig {
    var raveSettings: MutableMap<String, Any> = mutableMapOf()
}
