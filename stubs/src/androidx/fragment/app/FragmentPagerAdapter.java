// Stand-in for androidx.fragment's FragmentPagerAdapter: a pager's pages, one fragment each, with titles.
// No pager in the app shows one, so nothing listens to notifyDataSetChanged.
package androidx.fragment.app;

public abstract class FragmentPagerAdapter {

    public FragmentPagerAdapter(FragmentManager fm) {
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public void notifyDataSetChanged() {
    }
}
