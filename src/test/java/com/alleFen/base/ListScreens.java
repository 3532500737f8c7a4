package com.alleFen.base;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyronor.intelligencecommunity.mvp.model.bean.BaseListEntity;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The backend that the tests' list screens page through, and what a user does and sees on such a screen. */
public class ListScreens {
    /** Page number to its rows; a page not here fails. */
    public static final Map<Integer, List<String>> pages = new HashMap<>();
    public static final List<Integer> asked = new ArrayList<>();
    /** The header layout the screens ask for; 0: none. */
    public static int head;

    public static void reset() {
        pages.clear();
        asked.clear();
        head = 0;
    }

    /** What the screens' bindHead does: the header tells the total. */
    public static void bindHead(View header) {
        ((TextView) header.findViewById(R.id.text)).setText("共12单");
    }

    /** Answers as the network would, later on the main thread, with the list bean as Gson reads it. */
    public static void request(int page, Consumer<BaseListEntity<String>> success, Runnable fail) {
        asked.add(page);
        List<String> rows = pages.get(page);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (rows == null) {
                fail.run();
            } else {
                Gson gson = new Gson();
                success.accept(gson.fromJson(gson.toJson(Map.of("listData", rows)), new TypeToken<BaseListEntity<String>>() {}.getType()));
            }
        });
    }

    public static BaseQuickAdapter<String, BaseViewHolder> adapter() {
        return new BaseQuickAdapter<String, BaseViewHolder>(R.layout.text, null) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.text, item);
            }
        };
    }

    /**
     * Full pages of 10 rows: a pull up loads the next page (a row it shares with the list shows once); a
     * short page ends the list with a footer and pulls up ask no more; a pull down shows page 1 anew.
     */
    public static void pagesUntilAShortOneThenRefreshes(Runnable open, Supplier<View> screen) {
        pages.put(1, rows(1, 10));
        pages.put(2, rows(10, 12));
        open.run();
        shadowOf(getMainLooper()).idle();
        assertEquals(rows(1, 10), shown(screen));

        pull(screen, -300);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        List<String> all = rows(1, 12);
        all.add("已经到底了.....");
        assertEquals(all, shown(screen));
        pull(screen, -300);
        assertEquals(List.of(1, 2), asked);

        pages.put(1, rows(0, 9));
        pull(screen, 300);
        shadowOf(getMainLooper()).idle();
        assertEquals(rows(0, 9), shown(screen));
        assertEquals(List.of(1, 2, 1), asked);
    }

    /** A failed first page shows the error layout; its retry asks again, and an empty first page shows no data. */
    public static void failsThenRetriesToAnEmptyPage(Runnable open, Supplier<View> screen) {
        open.run();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("网络异常，点击重试"), Device.texts(screen.get()));

        pages.put(1, new ArrayList<>());
        screen.get().findViewById(R.id.net_error_ly).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("暂无数据"), Device.texts(screen.get()));
        assertEquals(List.of(1, 1), asked);
    }

    /** A header shows above the rows; a later page that fails is asked for again on the next pull up. */
    public static void headerAndAFailedPageAskedAgain(Runnable open, Supplier<View> screen) {
        head = R.layout.text;
        pages.put(1, rows(1, 10));
        open.run();
        shadowOf(getMainLooper()).idle();
        pull(screen, -300);
        shadowOf(getMainLooper()).idle();
        pages.put(2, rows(11, 12));
        pull(screen, -300);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        List<String> all = rows(1, 12);
        all.add(0, "共12单");
        all.add("已经到底了.....");
        assertEquals(all, shown(screen));
        assertEquals(List.of(1, 2, 2), asked);
    }

    private static List<String> rows(int from, int to) {
        List<String> rows = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            rows.add("订单" + i);
        }
        return rows;
    }

    private static List<String> shown(Supplier<View> screen) {
        return Device.texts(screen.get().findViewById(R.id.common_recyclerView));
    }

    /** Drags a finger by dy on the list (up: dy < 0): it scrolls to its end, then is pulled. */
    private static void pull(Supplier<View> screen, float dy) {
        View view = screen.get().findViewById(R.id.common_refreshLayout);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int i = 1; i <= 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 100, 200 + dy * i / 3, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 4, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
    }
}
