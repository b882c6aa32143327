/*
 * Converts EventsBatch to and from a JSON object with an Endpoint key and an Events key, where
 * Events maps string keys to Event values. Both keys are required. fromJson fails when either one
 * is null or absent, and toJson always writes both. Value handling is delegated to adapters taken
 * from the Moshi instance.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EventsBatchJsonAdapter(moshi: Moshi) : JsonAdapter<EventsBatch>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Endpoint", "Events")

    private val endpointAdapter: JsonAdapter<Endpoint> = moshi.adapter(Endpoint::class.java,
        emptySet(), "endpoint")

    /**
     * Each map value is decoded and encoded by whatever adapter the Moshi instance returns for
     * Event.
     */
    private val mapOfStringEventAdapter: JsonAdapter<Map<String, Event>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Event::class.java), emptySet(), "events")

    /**
     * The capacity of 33 matches the length of the produced text.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("EventsBatch").append(')')
    }

    override fun fromJson(reader: JsonReader): EventsBatch {
        var endpoint: Endpoint? = null
        var events: Map<String, Event>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null is reported right away. A key that never appears is reported
                // after the object closes, at the return below.
                0 -> endpoint = endpointAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("endpoint", "Endpoint", reader)
                // If a key repeats, the later value replaces the earlier one.
                1 -> events = mapOfStringEventAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("events", "Events", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EventsBatch(endpoint = endpoint ?: throw Util.missingProperty("endpoint", "Endpoint",
            reader), events = events ?: throw Util.missingProperty("events", "Events", reader))
    }

    /**
     * Throws on null input instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: EventsBatch?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Endpoint")
        endpointAdapter.toJson(writer, value_.endpoint)
        writer.name("Events")
        mapOfStringEventAdapter.toJson(writer, value_.events)
        writer.endObject()
    }
}
