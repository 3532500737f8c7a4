// Stand-in for androidx DefaultItemAnimator: the animator BaseRefreshListActivity sets; items change unanimated.
package androidx.recyclerview.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
