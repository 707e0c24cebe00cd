/*
 * Converts GdprConfig to and from a JSON object with the single key use_sample_policies. Reading
 * records in a bit mask whether that key appeared. When it did, the public constructor gets the
 * parsed value. When it did not, Kotlin's default-argument constructor is found by reflection, so
 * the class's own default applies. Writing emits the raw nullable backing field rather than any
 * defaulted value.
 */
package com.telvator.bfglib.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GdprConfigJsonAdapter(moshi: Moshi) : JsonAdapter<GdprConfig>() {
    private val options: JsonReader.Options = JsonReader.Options.of("use_sample_policies")

    private val booleanNullableAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "_useSamplePolicies")

    /**
     * Filled on first use of the reflective path. Concurrent first calls may each look it up, and
     * each of them stores the same constructor.
     */
    @Volatile private var constructorRef: Constructor<GdprConfig>? = null

    override fun toString() = buildString(32) {
        this.append("GeneratedJsonAdapter").append('(').append("GdprConfig").append(')')
    }

    override fun fromJson(reader: JsonReader): GdprConfig {
        // Starts with every bit set. Bit 0 is cleared once the key is read, even when its value is
        // JSON null, so an explicit null reaches the constructor while an absent key keeps the
        // default.
        var mask: Int = -1
        var useSamplePolicies: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    useSamplePolicies = booleanNullableAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"use_sample_policies": true} leaves -1 and ~1 = -2, which equals 1.inv(), so
        // the direct constructor runs. With {} the mask stays -1, so the else branch passes -1 and
        // the parameter takes its default.
        if (mask == 1.inv()) {
            return GdprConfig(useSamplePolicies)
        } else {
            @Suppress("DEPRECATION") var localConstructor =
                this.constructorRef
            if (localConstructor == null) {
                localConstructor = GdprConfig::class.java.getDeclaredConstructor(
                        Boolean::class.javaObjectType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = localConstructor
            }
            return localConstructor!!.newInstance(
                    useSamplePolicies,
                    mask,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: GdprConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("use_sample_policies")
        booleanNullableAdapter.toJson(writer, value_._useSamplePolicies)
        writer.endObject()
    }
}
