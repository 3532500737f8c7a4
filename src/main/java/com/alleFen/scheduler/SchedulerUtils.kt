/*
 * Hands out a new IoMainScheduler on each call, typed for the stream it is composed into.
 */
package com.alleFen.scheduler

/**
 * : Schedutlers的公共操作类
 **/
object SchedulerUtils {
    fun <T> ioToMain(): IoMainScheduler<T> {
        return IoMainScheduler()
    }
}
