// Stand-in for the contrarywind wheel's OnItemSelectedListener: told the index the wheel stops on.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
