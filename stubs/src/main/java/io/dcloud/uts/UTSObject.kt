// A stand-in for the UTS runtime's base object types, JS callback, @JsonNotNull and JSON (io.dcloud.uts), not the real ones.
package io.dcloud.uts

/** Base of typed UTS objects (option and result classes). */
open class UTSObject

/** Base of objects that JavaScript passes in as plain JSON objects. */
open class UTSJSONObject

/** A JavaScript function handed to native code; the host implements it. */
fun interface UTSCallback {
    fun invoke(arg: Any?)
}

/** Marks a property that JSON never holds as null. */
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class JsonNotNull

/** JavaScript's JSON, through fastjson. */
object JSON {
    fun stringify(value: Any?): String = com.alibaba.fastjson.JSON.toJSONString(value)
}
