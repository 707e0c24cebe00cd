/*
 * Converts InternalSDKDebuggingConfig to and from a JSON object keyed by the four names in its
 * companion. Reading walks the object once, storing each recognised value and clearing that
 * field's bit in a mask. When all four keys appeared it builds the object with the public
 * constructor. Otherwise it uses Kotlin's default-argument constructor, found by reflection and
 * cached. Writing emits the four raw backing fields in a fixed order.
 */
package com.telvator.bfglib.config

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InternalSDKDebuggingConfigJsonAdapter(moshi: Moshi) : JsonAdapter<InternalSDKDebuggingConfig>() {
    /**
     * Option indices 0 to 3 follow this order and map to mask bits 1, 2, 4 and 8 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("gdpr_is_enabled",
            "mts_server_domain", "enable_appsflyer_debug_logging", "test_request_account_deletion")

    /**
     * This one Boolean adapter serves all three Boolean fields.
     */
    private val booleanNullableAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "_isGdprEnabled")

    private val stringNullableAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "_mtsServerDomain")

    @Volatile private var constructorRef: Constructor<InternalSDKDebuggingConfig>? = null

    override fun toString() = buildString("GeneratedJsonAdapter".length + 28) {
        this.append("GeneratedJsonAdapter").append('(').append("InternalSDKDebuggingConfig").
        append(')')
    }

    override fun fromJson(reader: JsonReader): InternalSDKDebuggingConfig {
        // A set bit means "not seen". A repeated key overwrites the earlier value and clears the
        // same bit again, and a JSON null still counts as seen.
        var mask: Int = -1
        var isGdprEnabled: Boolean? = null
        var mtsServerDomain: String? = null
        var enableAppsFlyerDebugLogging: Boolean? = null
        var testRequestAccountDeletion: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    isGdprEnabled = booleanNullableAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    mtsServerDomain = stringNullableAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    enableAppsFlyerDebugLogging = booleanNullableAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    testRequestAccountDeletion = booleanNullableAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra JSON fields do
                    // not make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 15.inv() is -16, the mask with the low four bits cleared. Example: a document with only
        // gdpr_is_enabled and mts_server_domain leaves -1 and ~1 and ~2 = -4. The reflective path
        // then runs, and the still-set bits 4 and 8 make the last two parameters take their null
        // defaults.
        if (mask == 15.inv()) {
            return InternalSDKDebuggingConfig(isGdprEnabled, mtsServerDomain,
                enableAppsFlyerDebugLogging, testRequestAccountDeletion)
        } else {
            @Suppress("DEPRECATION") var localConstructor =
                this.constructorRef
            if (localConstructor == null) {
                localConstructor = InternalSDKDebuggingConfig::class.java.
                getDeclaredConstructor(Boolean::class.javaObjectType, String::class.java,
                        Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            return localConstructor!!.newInstance(
                    isGdprEnabled, mtsServerDomain, enableAppsFlyerDebugLogging,
                    testRequestAccountDeletion, mask, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: InternalSDKDebuggingConfig?):
    Unit {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("gdpr_is_enabled")
        booleanNullableAdapter.toJson(writer, value_._isGdprEnabled)
        writer.name("mts_server_domain")
        stringNullableAdapter.toJson(writer, value_._mtsServerDomain)
        writer.name("enable_appsflyer_debug_logging")
        booleanNullableAdapter.toJson(writer, value_._enableAppsFlyerDebugLogging)
        writer.name("test_request_account_deletion")
        booleanNullableAdapter.toJson(writer, value_._testRequestAccountDeletion)
        writer.endObject()
    }
}
