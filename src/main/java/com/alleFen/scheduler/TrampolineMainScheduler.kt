/*
 * Queues upstream work on the subscribing thread through the trampoline scheduler, then delivers
 * results on the Android main thread.
 */
package com.alleFen.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TrampolineMainScheduler<T> private constructor() : BaseScheduler<T>(Schedulers.trampoline(), AndroidSchedulers.mainThread())
