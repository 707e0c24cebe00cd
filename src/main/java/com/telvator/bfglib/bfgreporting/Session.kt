/*
 * A record of one session's start and end times, end type, id and reported flag, with a
 * Moshi-generated adapter.
 */
package com.telvator.bfglib.bfgreporting

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Session(
    val sessionStart: Long,
    val sessionEnd: Long,
    val sessionEndType: String,
    val sessionId: String,
    val eventReported: Boolean
)
