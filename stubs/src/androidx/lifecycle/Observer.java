// Stand-in for androidx.lifecycle's Observer: receives each value a LiveData dispatches.
package androidx.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
