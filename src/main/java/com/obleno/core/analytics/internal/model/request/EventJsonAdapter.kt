/*
 * Converts Event objects to and from JSON objects whose keys are capitalized names such as
 * EventType and Session, using one delegate adapter per value type taken from the Moshi instance
 * at construction. fromJson reads keys in any order into locals and records in a bit mask which
 * optional keys appeared. If every optional key appeared, it builds the Event through the primary
 * constructor; otherwise it uses a default-argument constructor found by reflection and cached.
 * toJson writes all ten keys in a fixed order, and EventType and Timestamp must be non-null in
 * both directions.
 */
package com.obleno.core.analytics.internal.model.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EventJsonAdapter(moshi: Moshi) : JsonAdapter<Event>() {
    /**
     * A name's position in this list is the number selectName returns for it, so reordering the
     * names means renumbering the fromJson branches and their mask bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("EventType", "Attributes",
        "Metrics", "Timestamp", "ClientSdkVersion", "AppPackageName", "AppTitle",
        "AppVersionCode", "SdkName", "Session")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "eventType")

    /**
     * Shared by the Attributes and Metrics keys, whose map values are read with the Moshi adapter
     * for Any.
     */
    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Any::class.java), emptySet(), "attributes")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "clientSdkVersion")

    private val nullableSessionAdapter: JsonAdapter<Session?> = moshi.adapter(Session::class.java,
        emptySet(), "session")

    /**
     * Holds the reflective constructor lookup from the first decode that needs it, for reuse by
     * later calls; volatile so a reference stored by one thread is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<Event>? = null

    /**
     * The capacity of 27 equals the length of the resulting text.
     */
    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Event").append(')')
    }

    override fun fromJson(reader: JsonReader): Event {
        var eventType: String? = null
        var attributes: Map<String, Any>? = null
        var metrics: Map<String, Any>? = null
        var timestamp: String? = null
        var clientSdkVersion: String? = null
        var appPackageName: String? = null
        var appTitle: String? = null
        var appVersionCode: String? = null
        var sdkName: String? = null
        var session: Session? = null
        // Bit i stands for constructor parameter i. Starting at -1 sets every bit, and each
        // optional key read clears its bit. Bits 0 and 3, for the required EventType and
        // Timestamp, are never cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for an unknown name, which is
            // then skipped together with its value.
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once, with the path in the message; an
                // absent key fails only after the object ends, as a missing property.
                0 -> eventType = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("eventType", "EventType", reader)
                // An explicit null still clears the bit, so the property ends up null instead of
                // taking its default. A repeated key overwrites the earlier value.
                1 -> { attributes = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt() }
                2 -> { metrics = nullableMapOfStringAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt() }
                3 -> timestamp = stringAdapter.fromJson(reader) ?:
                    throw Util.unexpectedNull("timestamp", "Timestamp", reader)
                4 -> { clientSdkVersion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt() }
                5 -> { appPackageName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt() }
                6 -> { appTitle = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt() }
                7 -> { appVersionCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt() }
                8 -> { sdkName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt() }
                9 -> { session = nullableSessionAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt() }
                -1 -> { reader.skipName()
                    reader.skipValue() }
            }
        }
        reader.endObject()
        // 0xfffffc09 keeps only bits 0 and 3 plus the unused bits 10 and up, which means all eight
        // optional keys were present. For example, input holding only EventType, Timestamp and
        // Attributes leaves mask0 at 0xfffffffd, so the else branch runs.
        if (mask0 == 0xfffffc09.toInt()) {
            // Every optional property was read, so the primary constructor can be used directly.
            return Event(
                eventType =
                    eventType ?: throw Util.missingProperty("eventType", "EventType", reader),
                attributes = attributes,
                metrics = metrics,
                timestamp =
                    timestamp ?: throw Util.missingProperty("timestamp", "Timestamp", reader),
                clientSdkVersion = clientSdkVersion,
                appPackageName = appPackageName,
                appTitle = appTitle,
                appVersionCode = appVersionCode,
                sdkName = sdkName,
                session = session
            )
        } else {
            // The parameter types are the ten properties, then the int mask, then the marker type
            // that Kotlin's default-argument constructor takes.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<Event> = this.constructorRef ?:
                Event::class.java.getDeclaredConstructor(String::class.java,
                    Map::class.java,
                    Map::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Session::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Each parameter whose bit is still set in mask0 receives the default declared on
            // Event instead of the null passed here.
            return localConstructor.newInstance(
                eventType ?: throw Util.missingProperty("eventType", "EventType", reader),
                attributes,
                metrics,
                timestamp ?: throw Util.missingProperty("timestamp", "Timestamp", reader),
                clientSdkVersion,
                appPackageName,
                appTitle,
                appVersionCode,
                sdkName,
                session,
                mask0,
                /* DefaultConstructorMarker */ null)
        }
    }

    /**
     * A null input is rejected instead of being written as JSON null; wrapping this adapter with
     * nullSafe() makes it accept null.
     */
    override fun toJson(writer: JsonWriter, value_: Event?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("EventType")
        stringAdapter.toJson(writer, value_.eventType)
        writer.name("Attributes")
        // A null value goes through the writer's null handling, and a Moshi JsonWriter without
        // serializeNulls then omits the key entirely.
        nullableMapOfStringAnyAdapter.toJson(writer, value_.attributes)
        writer.name("Metrics")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.metrics)
        writer.name("Timestamp")
        stringAdapter.toJson(writer, value_.timestamp)
        writer.name("ClientSdkVersion")
        nullableStringAdapter.toJson(writer, value_.clientSdkVersion)
        writer.name("AppPackageName")
        nullableStringAdapter.toJson(writer, value_.appPackageName)
        writer.name("AppTitle")
        nullableStringAdapter.toJson(writer, value_.appTitle)
        writer.name("AppVersionCode")
        nullableStringAdapter.toJson(writer, value_.appVersionCode)
        writer.name("SdkName")
        nullableStringAdapter.toJson(writer, value_.sdkName)
        writer.name("Session")
        nullableSessionAdapter.toJson(writer, value_.session)
        writer.endObject()
    }
}
