// Stand-in for the support library's Fragment: Glide 3.7 names it in its with(...) overloads, so
// javac needs the type to choose with(Activity). Nothing in the app extends it.
package android.support.v4.app;

public class Fragment {
}
