// Stand-in for androidx.fragment's FragmentTransaction: adds and removals that its FragmentManager runs,
// in order, once committed.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentManager mManager;
    private final List<Runnable> mOps = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        mOps.add(() -> mManager.add(containerViewId, fragment));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(() -> mManager.remove(fragment));
        return this;
    }

    /**
     * Returns nothing here, where the library returns an int back stack id and throws if commit
     * was already called.
     */
    public void commitAllowingStateLoss() {
        mManager.enqueue(mOps);
    }
}
