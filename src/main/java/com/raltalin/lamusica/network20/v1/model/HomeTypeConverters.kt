/*
 * Holds Gson list types captured through TypeToken subclasses, so home payload arrays deserialize
 * into typed item lists despite JVM generic erasure.
 */
package com.raltalin.lamusica.network20.v1.model

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object HomeTypeConverters {
    val genericListType: Type = object : TypeToken<List<HomeGenericItem>>() {}.type
    val radioListType: Type = object : TypeToken<List<RadioHomeItem>>() {}.type
    val liveStreamListType: Type = object : TypeToken<List<LiveStreamHomeItem>>() {}.type
}
