// A stand-in for the UTS runtime's Promise and timers (io.dcloud.uts), not the real ones.
package io.dcloud.uts

import android.os.Handler
import android.os.Looper

private fun onMainLooper(task: () -> Unit) {
    Handler(Looper.getMainLooper()).post(task)
}

/** A JavaScript Promise: the executor runs at once; reactions run later on the main looper. */
class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
    private var state = 0 // 0 pending, 1 fulfilled, 2 rejected
    private var value: Any? = null
    private val reactions = ArrayList<() -> Unit>()

    init {
        try {
            executor({ settle(1, it) }, { settle(2, it) })
        } catch (e: Throwable) {
            settle(2, e)
        }
    }

    @Synchronized
    private fun settle(state: Int, value: Any?) {
        if (this.state != 0) return
        this.state = state
        this.value = value
        reactions.forEach { onMainLooper(it) }
        reactions.clear()
    }

    @Synchronized
    private fun react(reaction: () -> Unit) {
        if (state == 0) reactions.add(reaction) else onMainLooper(reaction)
    }

    fun then(onFulfilled: () -> Unit): UTSPromise<Unit> = chain(1) { onFulfilled() }

    fun catch(onRejected: (reason: Any?) -> Unit): UTSPromise<Unit> = chain(2) { onRejected(value) }

    /** The next promise: handler runs when this one settles in state `on`; otherwise a rejection passes on. */
    private fun chain(on: Int, handler: () -> Unit): UTSPromise<Unit> = UTSPromise { resolve, reject ->
        react {
            if (state == on) {
                try {
                    handler()
                    resolve(Unit)
                } catch (e: Throwable) {
                    reject(e)
                }
            } else if (state == 2) {
                reject(value)
            } else {
                resolve(Unit)
            }
        }
    }
}

private val pendingTimers = HashSet<Int>()
private var lastTimer = 0

/** Runs handler on the main looper after timeout ms unless cleared; returns the timer's id. */
fun setTimeout(handler: () -> Unit, timeout: Number): Number {
    val id = synchronized(pendingTimers) {
        pendingTimers.add(++lastTimer)
        lastTimer
    }
    Handler(Looper.getMainLooper()).postDelayed({
        if (synchronized(pendingTimers) { pendingTimers.remove(id) }) handler()
    }, timeout.toLong())
    return id
}

fun clearTimeout(id: Number?) {
    if (id != null) synchronized(pendingTimers) { pendingTimers.remove(id.toInt()) }
}
