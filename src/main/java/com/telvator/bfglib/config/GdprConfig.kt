/*
 * Moshi maps use_sample_policies to a nullable flag, which stays null when the key is missing.
 */
package com.telvator.bfglib.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GdprConfig(
    @Json(name = "use_sample_policies")
    internal var _useSamplePolicies: Boolean? = null
)
