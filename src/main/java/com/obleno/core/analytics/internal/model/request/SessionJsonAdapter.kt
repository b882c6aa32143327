/*
 * Converts Session to and from a JSON object with the keys Id, Duration, StartTimestamp and
 * StopTimestamp. Id is required and must be non-null. The other three are nullable, and when one
 * is absent from the input it takes the default declared on Session. fromJson tracks in a bit mask
 * which optional keys appeared, then uses the primary constructor if all did, or otherwise a
 * default-argument constructor found by reflection and cached in constructorRef. toJson writes all
 * four keys in a fixed order.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SessionJsonAdapter(moshi: Moshi) : JsonAdapter<Session>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Id", "Duration",
        "StartTimestamp", "StopTimestamp")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    /**
     * Uses the boxed Long type so that a null or absent Duration can be held as null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "duration")

    /**
     * Serves both timestamp keys.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "startTimestamp")

    /**
     * Set on the first use of the default-argument path and reused by later calls.
     */
    @Volatile
    private var constructorRef: Constructor<Session>? = null

    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Session").append(')')
    }

    override fun fromJson(reader: JsonReader): Session {
        var id: String? = null
        var duration: Long? = null
        var startTimestamp: String? = null
        var stopTimestamp: String? = null
        // Bits 1 to 3 stand for Duration, StartTimestamp and StopTimestamp and are cleared as each
        // key is read. Bit 0, for Id, stays set.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("id", "Id", reader)
                // A present null still clears the bit, so duration becomes null rather than the
                // default.
                1 -> { duration = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt() }
                2 -> { startTimestamp = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt() }
                3 -> { stopTimestamp = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt() }
                -1 -> { reader.skipName()
                    reader.skipValue() }
            }
        }
        reader.endObject()
        // 0xfffffff1 means bits 1 to 3 are all cleared. For example, input {"Id":"a","Duration":5}
        // gives mask0 0xfffffffd, with bits 2 and 3 still set, so both timestamps take their
        // defaults through the else branch.
        if (mask0 == 0xfffffff1.toInt()) {
            // Every optional property was read, so the primary constructor can be used directly.
            return Session(
                id = id ?: throw Util.missingProperty("id", "Id", reader),
                duration = duration,
                startTimestamp = startTimestamp,
                stopTimestamp = stopTimestamp
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<Session> = this.constructorRef ?:
                Session::class.java.getDeclaredConstructor(String::class.java,
                    Long::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Parameters whose bit is set in mask0 get the defaults declared on Session instead of
            // the values passed here.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "Id", reader),
                duration,
                startTimestamp,
                stopTimestamp,
                mask0,
                /* DefaultConstructorMarker */ null)
        }
    }

    /**
     * A null input throws; wrap this adapter with nullSafe() to write JSON null instead.
     */
    override fun toJson(writer: JsonWriter, value_: Session?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("Duration")
        nullableLongAdapter.toJson(writer, value_.duration)
        writer.name("StartTimestamp")
        nullableStringAdapter.toJson(writer, value_.startTimestamp)
        writer.name("StopTimestamp")
        nullableStringAdapter.toJson(writer, value_.stopTimestamp)
        writer.endObject()
    }
}
