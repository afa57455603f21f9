// A stand-in for the UTS runtime's JavaScript-like array and Map (io.dcloud.uts), not the real ones.
package io.dcloud.uts

/** A JavaScript array. */
open class UTSArray<E> : ArrayList<E>() {
    val length: Int
        get() = size

    fun push(vararg items: E): Int {
        addAll(items)
        return size
    }
}

fun <T> utsArrayOf(vararg items: T): UTSArray<T> {
    val array = UTSArray<T>()
    array.addAll(items)
    return array
}

/** A JavaScript Map, built from [key, value] pairs. */
open class Map<K, V>(entries: UTSArray<UTSArray<Any?>>) {
    private val map = LinkedHashMap<K, V>()

    init {
        @Suppress("UNCHECKED_CAST")
        for (entry in entries) map[entry[0] as K] = entry[1] as V
    }

    fun get(key: K): V? = map[key]

    fun has(key: K): Boolean = map.containsKey(key)
}
