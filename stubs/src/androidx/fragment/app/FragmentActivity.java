// Stand-in for androidx.fragment's FragmentActivity: an Activity that hosts fragments through
// getSupportFragmentManager(); its fragments are destroyed with it.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private final FragmentManager mFragments = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.destroyAll();
    }
}
