/*
 * Checks that two list adapters drop a row's actions when the row view is reused. Each test builds
 * the row for position 0 with no convertView and passes that view back as convertView for position
 * 1, whose item should offer no action. It then clicks the action view on that reused row and
 * expects the recording list to stay empty.
 */
package com.garretor.shopassistant.center.adapter;

import android.view.View;
import android.widget.FrameLayout;

import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.model.CanYinListModel;
import com.garretor.shopassistant.center.model.DuoDisCountModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** A list row scrolled out and reused for another order or code keeps none of the old row's actions. */
@RunWith(RobolectricTestRunner.class)
public class RecycledRowsTest {
    /**
     * Gets what each callback receives; any entry means the reused row still acted.
     */
    private final List<String> clicked = new ArrayList<>();
    private final FrameLayout parent = new FrameLayout(Device.app());

    @Test
    public void usedCodeRowVerifiesNothing() {
        // The listener records the clicked view's tag, cast to String.
        PopupWindowBaseAdapter codes = new PopupWindowBaseAdapter(Device.app(), v -> clicked.add((String) v.getTag()));
        DuoDisCountModel open = new DuoDisCountModel(), refunded = new DuoDisCountModel();
        open.group_pass = "30000001";
        refunded.group_pass = "30000003";
        refunded.status = 2;
        codes.setList(List.of(open, refunded));
        // Position 1 has status 2; the row passed in is the one first built for position 0, whose
        // code keeps the default status.
        View row = codes.getView(1, codes.getView(0, null, parent), parent);
        row.findViewById(R.id.status).performClick();
        assertEquals(List.of(), clicked);
    }

    @Test
    public void acceptedOrderRowAcceptsNothing() {
        CanYinListAdapter orders = new CanYinListAdapter(Device.app());
        orders.setCheckOrder((orderId, position) -> clicked.add(orderId));
        CanYinListModel waiting = new CanYinListModel(), accepted = new CanYinListModel();
        waiting.order_id = "6";
        waiting.clerk_status = 3;
        accepted.order_id = "7";
        accepted.clerk_status = 2;
        orders.setList(List.of(waiting, accepted));
        // Same reuse: the row built for clerk_status 3 now shows the order with clerk_status 2.
        View row = orders.getView(1, orders.getView(0, null, parent), parent);
        row.findViewById(R.id.jiedan).performClick();
        assertEquals(List.of(), clicked);
    }
}
