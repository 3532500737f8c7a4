// Stand-in for the support library's FragmentActivity: Glide 3.7 names it in its with(...) overloads,
// so javac needs the type to choose with(Activity). Nothing in the app extends it.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
