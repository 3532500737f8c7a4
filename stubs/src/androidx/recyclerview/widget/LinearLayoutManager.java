// Stand-in for androidx LinearLayoutManager: tells RecyclerView to stack its items in one vertical list.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
