// Stand-in for androidx.fragment's FragmentManager: runs committed transactions on the main looper (or at
// once on executePendingTransactions). Adding a fragment attaches and creates it, puts the view from its
// onCreateView into the container and calls onViewCreated; removing it takes the view out and destroys it.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity mHost;
    private final List<Fragment> mAdded = new ArrayList<>();
    private final List<Runnable> mPending = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    FragmentManager(FragmentActivity host) {
        mHost = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public boolean executePendingTransactions() {
        boolean ran = !mPending.isEmpty();
        while (!mPending.isEmpty()) {
            mPending.remove(0).run();
        }
        return ran;
    }

    void enqueue(List<Runnable> ops) {
        mPending.addAll(ops);
        mHandler.post(this::executePendingTransactions);
    }

    void add(int containerViewId, Fragment fragment) {
        ViewGroup container = mHost.findViewById(containerViewId);
        mAdded.add(fragment);
        fragment.mHost = mHost;
        fragment.onAttach(mHost);
        fragment.onCreate(null);
        fragment.mView = fragment.onCreateView(mHost.getLayoutInflater(), container, null);
        if (fragment.mView != null) {
            container.addView(fragment.mView);
            fragment.onViewCreated(fragment.mView, null);
        }
    }

    void remove(Fragment fragment) {
        if (!mAdded.remove(fragment)) {
            return;
        }
        if (fragment.mView != null && fragment.mView.getParent() != null) {
            ((ViewGroup) fragment.mView.getParent()).removeView(fragment.mView);
        }
        fragment.onDestroy();
        fragment.mView = null;
        fragment.mHost = null;
    }

    void destroyAll() {
        for (Fragment fragment : new ArrayList<>(mAdded)) {
            remove(fragment);
        }
    }
}
