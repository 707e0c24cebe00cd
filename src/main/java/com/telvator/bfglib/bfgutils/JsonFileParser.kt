/*
 * Writes a Map as JSON text by hand, streaming characters into a BufferedWriter held in the field
 * outStream. The Context overload opens a file in an app-private directory and passes a FileWriter
 * to the stream overload. That overload wraps the writer, runs serializeStream, then flushes,
 * closes and clears outStream. serializeStream and serializeValue call each other to handle nested
 * maps and lists. Every buffer helper does nothing while outStream is null, so serializeStream
 * writes output only between the set and the clear in the stream overload. Failures are logged,
 * not rethrown.
 */
package com.telvator.bfglib.bfgutils

import android.content.Context
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.OutputStreamWriter

class JsonFileParser {
    private val bufferSize = 4096
    /**
     * One field is shared by all helpers, so two serializations running at once on the same
     * instance would write into the same writer.
     */
    private var outStream: BufferedWriter? = null

    fun serialize(context: Context, filename: String, jsonDictionary: Map<String, Any?>) {
        try {
            val file = File(context.getDir("", Context.MODE_PRIVATE), filename)
            val writer = FileWriter(file)
            serialize(writer, jsonDictionary)
        } catch (e: Exception) {
            bfgLog.e(this::class.java.simpleName, "Unexpected exception writing dictionary to file", e)
        }
    }

    fun serialize(stream: OutputStreamWriter, jsonDictionary: Map<String, Any?>) {
        try {
            outStream = BufferedWriter(stream, bufferSize)

            serializeStream(jsonDictionary)

            // Flushing pushes out the last buffered characters (up to 4096) before close;
            // resetting to null makes later helper calls no-ops.
            outStream?.flush()
            outStream?.close()
            outStream = null
        } catch (e: Exception) {
            bfgLog.e(this::class.java.simpleName, "Unexpected exception writing dictionary to file", e)
        }
    }

    fun serializeStream(jsonDictionary: Map<String, Any?>) {
        var firstElement = true

        // An exception stops output at that point and is only logged, so whatever was already
        // written stays in the stream.
        try {
            bufferChar('{')

            jsonDictionary.entries.forEach { entry ->
                val key = entry.key
                val value = entry.value

                // A comma goes before every entry except the first, e.g. {a=1, b=true} becomes
                // {"a":1,"b":true}.
                if (!firstElement) {
                    bufferChar(',')
                }

                firstElement = false
                // The key is written through bufferString, not printString, so its characters are
                // copied without escaping.
                serializeKey(key)
                bufferChar(':')
                serializeValue(value)
            }

            bufferChar('}')
        } catch (e: Exception) {
            bfgLog.d(this::class.java.simpleName, "Unexpected error while serializing JSON", e)
        }
    }

    private fun serializeKey(key: String) {
        bufferChar('"')
        bufferString(key)
        bufferChar('"')
    }

    /**
     * Null becomes the literal null, numbers and booleans use toString(), and any other type is
     * written as the JSON string "Unknown data type".
     */
    private fun serializeValue(value: Any?) {
        value?.let {
            when (it) {
                is String -> printString(it)
                is Number, is Boolean -> bufferString(it.toString())
                is List<*> -> printList(it)
                is Map<*,*> -> printObject(it)
                else -> bufferString("\"Unknown data type\"")
            }
        } ?: bufferString("null")
    }

    private fun printString(value: String) {
        bufferChar('"')
        value.forEach { char ->
            when {
                char.code < 32 -> { // escape ASCII control characters 0 - 31
                    bufferChar('\\')

                    when (char) {
                        '\n' -> bufferChar('n')
                        '\r' -> bufferChar('r')
                        '\t' -> bufferChar('t')
                        '\b' -> bufferChar('b')
                        else -> {
                            val code = String.format("u%04X", char.code)
                            bufferString(code)
                        }
                    }
                }
                char == '"' -> {
                    bufferChar('\\')
                    bufferChar('"')
                }
                char == '\\' -> {
                    bufferChar('\\')
                    bufferChar('\\')
                }
                // Escaping '/' as \/ is valid JSON and reads back as '/'.
                char == '/' -> {
                    bufferChar('\\')
                    bufferChar('/')
                }
                else -> {
                    // Uses the Int overload, which writes the same character by its code.
                    bufferChar(char.code)
                }
            }
        }

        bufferChar('"')
    }

    private fun printList(value: List<*>) {
        var firstElement = true

        bufferChar('[')

        value.forEach {
            if (!firstElement)
                bufferChar(',')

            firstElement = false

            serializeValue(it)
        }

        bufferChar(']')
    }

    private fun printObject(value: Map<*,*>) {
        // An empty map is written as null, not {}; a non-empty one recurses into serializeStream,
        // with its keys treated as Strings.
        if (value.isNotEmpty()) {
            @Suppress("UNCHECKED_CAST")
            serializeStream(value as Map<String, Any?>)
        } else {
            bufferString("null")
        }
    }

    /**
     * Both bufferChar overloads write one character and, like bufferString, skip the write when
     * outStream is null.
     */
    private fun bufferChar(value: Char) {
        outStream?.run {
            write(value.code)
        }
    }

    private fun bufferChar(value: Int) {
        outStream?.run {
            write(value)
        }
    }

    private fun bufferString(value: String) {
        outStream?.run {
            write(value)
        }
    }
}
