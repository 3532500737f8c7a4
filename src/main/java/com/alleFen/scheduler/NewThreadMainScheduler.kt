/*
 * Subscribes on a thread from the newThread scheduler and delivers results on the Android main
 * thread.
 */
package com.alleFen.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NewThreadMainScheduler<T> private constructor() : BaseScheduler<T>(Schedulers.newThread(), AndroidSchedulers.mainThread())
