// Stand-in for StatusLayoutManager's OnStatusChildClickListener: clicks on a status layout's click view.
package me.bakumon.statuslayoutmanager.library;

import android.view.View;

public interface OnStatusChildClickListener {
    void onEmptyChildClick(View view);

    void onErrorChildClick(View view);
}
