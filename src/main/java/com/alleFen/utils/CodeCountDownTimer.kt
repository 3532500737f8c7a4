/*
 * Wraps Android's CountDownTimer and forwards every tick and the final finish to the single
 * listener set through setOnTimeDownListener.
 */
package com.alleFen.utils

import android.os.CountDownTimer

class CodeCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
    /**
     * lateinit with no default, so setOnTimeDownListener must be called before start(); otherwise
     * the first tick throws UninitializedPropertyAccessException.
     */
    private lateinit var timeDownListener: OnTimeDownListener

    interface OnTimeDownListener {
        //每次计时的监听函数
        fun onTick(millisUntilFinished: Long)

        //结束计时的监听函数
        fun onFinish()
    }

    override fun onTick(millisUntilFinished: Long) {
        //每次计时都执行每次的函数
        timeDownListener.onTick(millisUntilFinished)
    }

    override fun onFinish() {
        //结束计时时执行的操作
        timeDownListener.onFinish()
    }

    //计时监听函数
    fun setOnTimeDownListener(timeDownListener: OnTimeDownListener) {
        // A second call replaces the previous listener, so only one receives callbacks.
        this.timeDownListener = timeDownListener
    }
}
