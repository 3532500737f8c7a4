/*
 * Hands out one process-wide MutableLiveData per string key, creating it on first request and
 * never removing it; with is synchronized so callers of one key share a channel, and the unchecked
 * cast picks the value type.
 */
package com.zentetor.common.language;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名称分发的事件总线，如 LanguageUtil.CHANGE_LANGUAGE
 */
public class LiveDataBus {
    private static final LiveDataBus bus = new LiveDataBus();
    private final Map<String, MutableLiveData<Object>> channels = new HashMap<>();

    public static LiveDataBus get() {
        return bus;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key) {
        if (!channels.containsKey(key)) {
            channels.put(key, new MutableLiveData<>());
        }
        return (MutableLiveData<T>) channels.get(key);
    }
}
