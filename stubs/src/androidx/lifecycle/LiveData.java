// Stand-in for androidx.lifecycle's LiveData: holds a value and hands each new one to every forever-observer
// on the main thread; a new observer gets the current value if one was set. postValue may come from any
// thread and is delivered on the main looper (values posted before delivery collapse into the last one).
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LiveData<T> {
    private static final Object NOT_SET = new Object();

    private final Map<Observer<? super T>, Integer> mObservers = new LinkedHashMap<>();
    private final Object mLock = new Object();
    private Object mData = NOT_SET;
    private Object mPendingData = NOT_SET;
    private int mVersion = -1;

    private final Runnable mPostValueRunnable = new Runnable() {
        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            Object newValue;
            synchronized (mLock) {
                newValue = mPendingData;
                mPendingData = NOT_SET;
            }
            setValue((T) newValue);
        }
    };

    @SuppressWarnings("unchecked")
    public T getValue() {
        return mData == NOT_SET ? null : (T) mData;
    }

    protected void postValue(T value) {
        boolean postTask;
        synchronized (mLock) {
            postTask = mPendingData == NOT_SET;
            mPendingData = value;
        }
        if (postTask) {
            new Handler(Looper.getMainLooper()).post(mPostValueRunnable);
        }
    }

    protected void setValue(T value) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot invoke setValue on a background thread");
        }
        mData = value;
        mVersion++;
        for (Observer<? super T> observer : new ArrayList<>(mObservers.keySet())) {
            dispatch(observer);
        }
    }

    public void observeForever(Observer<? super T> observer) {
        if (mObservers.containsKey(observer)) {
            return;
        }
        mObservers.put(observer, -1);
        dispatch(observer);
    }

    public void removeObserver(Observer<? super T> observer) {
        mObservers.remove(observer);
    }

    @SuppressWarnings("unchecked")
    private void dispatch(Observer<? super T> observer) {
        Integer last = mObservers.get(observer);
        if (last == null || last >= mVersion) {
            return;
        }
        mObservers.put(observer, mVersion);
        observer.onChanged((T) mData);
    }
}
