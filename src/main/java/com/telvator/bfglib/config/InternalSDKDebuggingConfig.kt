/*
 * Holds optional internal debugging switches read from JSON. Each nullable backing field stays
 * null when unset, and a matching getter turns null into a fixed fallback.
 */
package com.telvator.bfglib.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InternalSDKDebuggingConfig(
    @Json(name = ENABLE_GDPR)
    internal var _isGdprEnabled: Boolean? = null,

    @Json(name = MTS_SERVER_DOMAIN)
    internal var _mtsServerDomain: String? = null,

    @Json(name = ENABLE_APPSFLYER_DEBUG_LOGGING)
    internal var _enableAppsFlyerDebugLogging: Boolean? = null,

    @Json(name = TEST_REQUEST_ACCOUNT_DELETION)
    internal var _testRequestAccountDeletion: Boolean? = null
) {
    companion object {
        const val SECTION_NAME = "internal_sdk_debugging"
        const val ENABLE_GDPR = "gdpr_is_enabled"
        const val MTS_SERVER_DOMAIN = "mts_server_domain"
        const val ENABLE_APPSFLYER_DEBUG_LOGGING = "enable_appsflyer_debug_logging"
        const val TEST_REQUEST_ACCOUNT_DELETION = "test_request_account_deletion"
    }

    /**
     * Getters never return null. Because they read the backing field on every call, a later
     * applyOverrideValues call changes their results.
     */
    val isGdprEnabled: Boolean
        get() = _isGdprEnabled ?: true

    val mtsServerDomain: String
        get() = _mtsServerDomain ?: "https://mobile.vendor.example"

    val enableAppsFlyerDebugLogging: Boolean
        get() = _enableAppsFlyerDebugLogging ?: false

    val isTestRequestAccountDeletion: Boolean
        get() = _testRequestAccountDeletion ?: false

    /**
     * Applies the non-null values from another object onto this object.
     */
    fun applyOverrideValues(internalSDKDebuggingOverride: InternalSDKDebuggingConfig) {
        // Only non-null override fields are copied, so a null never clears a value already set.
        // For example, an override holding just _isGdprEnabled = false turns GDPR off and leaves
        // the other three fields untouched.
        internalSDKDebuggingOverride._enableAppsFlyerDebugLogging?.let {
            this._enableAppsFlyerDebugLogging = it
        }

        internalSDKDebuggingOverride._isGdprEnabled?.let {
            this._isGdprEnabled = it
        }

        internalSDKDebuggingOverride._mtsServerDomain?.let {
            this._mtsServerDomain = it
        }

        internalSDKDebuggingOverride._testRequestAccountDeletion?.let {
            this._testRequestAccountDeletion = it
        }
    }
}
