/*
 * Converts RaveConfig to and from a JSON object whose single key, rave, holds a string-keyed map.
 * Unlike the other adapters it needs no bit mask. It creates RaveConfig with its no-argument
 * constructor and replaces raveSettings only when the key was read, so a missing key keeps
 * whatever that constructor set.
 */
package com.telvator.bfglib.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RaveConfigJsonAdapter(moshi: Moshi) : JsonAdapter<RaveConfig>() {
    private val options: JsonReader.Options = JsonReader.Options.of("rave")
    private val mutableMapOfStringAnyAdapter: JsonAdapter<MutableMap<String, Any>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "raveSettings")

    override fun toString() = buildString(32) {
        this.append("GeneratedJsonAdapter").append('(').append("RaveConfig").append(')')
    }

    override fun fromJson(reader: JsonReader): RaveConfig {
        var result: MutableMap<String, Any>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null under rave is rejected through Util.unexpectedNull instead of
                    // being stored, because the target field is non-null.
                    result = mutableMapOfStringAnyAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("raveSettings", "rave", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return RaveConfig().apply {
            raveSettings = result ?: this.raveSettings
        }
    }

    override fun toJson(writer: JsonWriter, value_: RaveConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("rave")
        // The rave key is written every time, and the whole map is handed to the map adapter.
        mutableMapOfStringAnyAdapter.toJson(writer, value_.raveSettings)
        writer.endObject()
    }
}
