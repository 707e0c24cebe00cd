/*
 * Converts a Session to and from a JSON object whose keys are snake_case, with the field
 * eventReported stored under the key "session_recorded". fromJson reads the object one name at a
 * time, and the index that selectName returns picks which local variable to fill. It builds the
 * Session only after endObject, so a JSON null or a missing key both throw, with different errors.
 * toJson writes all five keys in a fixed order and rejects a null Session.
 */
package com.telvator.bfglib.bfgreporting

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SessionJsonAdapter(moshi: Moshi) : JsonAdapter<Session>() {
    /**
     * The position of each name here is the index that selectName returns (0 session_start through
     * 4 session_recorded), so reordering this list changes which branch of fromJson handles which
     * key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("session_start", "session_end", "session_end_type", "session_id", "session_recorded")

    /**
     * One primitive long adapter serves both session_start and session_end, and one string adapter
     * serves both session_end_type and session_id.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(),
        "sessionStart")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "sessionEndType")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(),
        "eventReported")

    override fun toString(): String = buildString(29) {
        this.append("GeneratedJsonAdapter(").append("Session").append(')')
    }

    override fun fromJson(reader: JsonReader): Session {
        reader.beginObject()
        var sessionStart: Long? = null
        var sessionEnd: Long? = null
        var sessionEndType: String? = null
        var sessionId: String? = null
        var eventReported: Boolean? = null
        while (reader.hasNext()) {
            // selectName returns -1 for a name not in options, which sends it to the skip branch.
            when (reader.selectName(options)) {
                0 -> {
                    // A present but null value throws unexpectedNull straight away, while an
                    // absent key only fails later through missingProperty. If a key repeats, the
                    // later value overwrites the earlier one.
                    sessionStart = longAdapter.fromJson(reader)
                    if (sessionStart == null) {
                        throw Util.unexpectedNull("sessionStart",
                            "session_start", reader)
                    }
                }
                1 -> {
                    sessionEnd = longAdapter.fromJson(reader)
                    if (sessionEnd == null) {
                        throw Util.unexpectedNull("sessionEnd",
                            "session_end", reader)
                    }
                }
                2 -> {
                    sessionEndType = stringAdapter.fromJson(reader)
                    if (sessionEndType == null) {
                        throw Util.unexpectedNull("sessionEndType",
                            "session_end_type", reader)
                    }
                }
                3 -> {
                    sessionId = stringAdapter.fromJson(reader)
                    if (sessionId == null) {
                        throw Util.unexpectedNull("sessionId",
                            "session_id", reader)
                    }
                }
                4 -> {
                    eventReported = booleanAdapter.fromJson(reader)
                    if (eventReported == null) {
                        throw Util.unexpectedNull("eventReported",
                            "session_recorded", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be skipped, or the next hasNext/selectName
                    // would read the leftover value; for example "extra": 1 is dropped and the
                    // loop goes on.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each elvis throws missingProperty for the first required key not seen, checked in the
        // order listed here.
        return Session(
            sessionStart = sessionStart ?: throw Util.missingProperty("sessionStart",
                "session_start", reader),
            sessionEnd = sessionEnd ?: throw Util.missingProperty("sessionEnd",
                "session_end", reader),
            sessionEndType = sessionEndType ?: throw Util.missingProperty("sessionEndType",
                "session_end_type", reader),
            sessionId = sessionId ?: throw Util.missingProperty("sessionId",
                "session_id", reader),
            eventReported = eventReported ?: throw Util.missingProperty("eventReported",
                "session_recorded", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Session?) {
        // Writing a null Session needs the adapter's nullSafe() wrapper; the bare adapter throws.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("session_start")
        longAdapter.toJson(writer, value_.sessionStart)
        writer.name("session_end")
        longAdapter.toJson(writer, value_.sessionEnd)
        writer.name("session_end_type")
        stringAdapter.toJson(writer, value_.sessionEndType)
        writer.name("session_id")
        stringAdapter.toJson(writer, value_.sessionId)
        writer.name("session_recorded")
        booleanAdapter.toJson(writer, value_.eventReported)
        writer.endObject()
    }
}
