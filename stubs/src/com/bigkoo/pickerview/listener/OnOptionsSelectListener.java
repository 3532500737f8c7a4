// Stand-in for pickerview's OnOptionsSelectListener: told the chosen option of each column and the view tapped.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
