/*
 * Tests the item adapter and the divider decoration on a RecyclerView laid out at exactly 400 by
 * 800 inside a Robolectric activity. The helper methods give each item view a 50 by 50 minimum
 * size. They also re-run measure and layout after each layout-manager change, so child edges and
 * decoration offsets can be read straight away. The shared drawn list collects the bounds that a
 * stub divider drawable records, which lets the second test check where dividers are painted.
 */
package com.torvovex.helper;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torvovex.helper.widget.DividerDecoration;
import com.torvovex.helper.widget.ItemAdapter;
import com.torvovex.helper.widget.ItemView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemListTest {
    /**
     * JUnit 4 creates a new instance for each test method, so every test gets its own activity,
     * list and drawn list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecyclerView list = new RecyclerView(activity);
    /**
     * Receives one copied bounds rectangle for each draw call on the stub divider in the
     * decoration test.
     */
    private final List<Rect> drawn = new ArrayList<>();

    /**
     * Gives every item a nonzero size, so adjacent children have distinct edges and the
     * 800-pixel-high list can hold all of them.
     */
    private ItemView item(ItemView view) {
        view.setMinimumHeight(50);
        view.setMinimumWidth(50);
        return view;
    }

    /**
     * Forcing an exact measure and layout right after swapping the manager makes RecyclerView
     * place its children synchronously, so the assertions that follow can read them at once.
     */
    private void layout(RecyclerView.LayoutManager manager) {
        list.setLayoutManager(manager);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
    }

    @Test
    public void itemAdapterShowsItsItemViewsInARecyclerView() {
        ItemAdapter adapter = new ItemAdapter(activity, false);
        ItemView a = item(new ItemView(activity)), b = item(new ItemView(activity));
        // The anonymous subclass gives sub a runtime class other than ItemView, which is why the
        // class-based removal below keeps it.
        ItemView sub = item(new ItemView(activity) {}), last = item(new ItemView(activity));
        adapter.addItem(a);
        adapter.addItem(b);
        adapter.addItemUnique(item(new ItemView(activity)), true);
        adapter.addItemUnique(sub, true);
        // Index 99 is far past the current size, yet the assertions below expect last to end up as
        // the final child.
        adapter.insertItem(last, 99);
        adapter.removeView(b);
        list.setAdapter(adapter);
        layout(new LinearLayoutManager(activity));
        assertEquals(3, list.getChildCount());
        assertSame(sub, list.getChildAt(1));
        assertSame(last, list.getChildAt(2));

        adapter.removeItemsOfClass(ItemView.class);
        // A fresh manager triggers a new layout pass, so the child count reflects the adapter
        // after removal.
        layout(new LinearLayoutManager(activity));
        assertFalse(adapter.containsItem(a));
        assertTrue(adapter.containsItem(sub));
        assertEquals(2, list.getChildCount());
        assertSame(sub, list.getChildAt(0));
    }

    @Test
    public void dividerDecorationSpacesAndDrawsDividers() {
        ItemAdapter adapter = new ItemAdapter(activity, false);
        for (int i = 0; i < 3; i++) {
            adapter.addItem(item(new ItemView(activity)));
        }
        list.setAdapter(adapter);
        // The drawable stub records its bounds instead of painting, so the test can see where the
        // decoration placed each divider.
        GradientDrawable divider = new GradientDrawable() {
            @Override
            public void draw(Canvas canvas) {
                drawn.add(copyBounds());
            }
        };
        // The size is 4 wide and 6 high. The assertions show the vertical list gaps by the height
        // (6) and the horizontal list gaps by the width (4).
        divider.setSize(4, 6);
        DividerDecoration decoration = new DividerDecoration(activity, DividerDecoration.VERTICAL);
        decoration.setDivider(divider);
        list.addItemDecoration(decoration);
        // With 10 pixels of left padding and 20 of right, the expected divider spans x = 10 to 380
        // (400 - 20), which is the list's inner width.
        list.setPadding(10, 0, 20, 0);
        layout(new LinearLayoutManager(activity));
        assertEquals(list.getChildAt(0).getBottom() + 6, list.getChildAt(1).getTop());
        list.draw(new Canvas());
        // Three items yield two dividers, so no divider is expected after the last item.
        assertEquals(2, drawn.size());
        assertEquals(new Rect(10, list.getChildAt(0).getBottom(), 380, list.getChildAt(1).getTop()), drawn.get(0));

        decoration.setOrientation(DividerDecoration.HORIZONTAL);
        layout(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        assertEquals(list.getChildAt(0).getRight() + 4, list.getChildAt(1).getLeft());

        decoration.setOrientation(DividerDecoration.GRID);
        GridLayoutManager grid = new GridLayoutManager(activity, 2);
        layout(grid);
        // With two spans, item 0 is in the first column and gets 6 pixels on its right. Item 1 is
        // in the last column and gets none, but it gets 6 pixels at the bottom because item 2
        // starts a second row.
        assertEquals(6, grid.getRightDecorationWidth(list.getChildAt(0)));
        assertEquals(0, grid.getRightDecorationWidth(list.getChildAt(1)));
        assertEquals(6, grid.getBottomDecorationHeight(list.getChildAt(1)));
        // An orientation value that is not one of the accepted constants must throw
        // IllegalArgumentException, and 2 is expected to be such a value.
        try {
            decoration.setOrientation(2);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
