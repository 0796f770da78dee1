/*
 * Checks that WorkActivity and LifeActivity each show their title and a grid whose first row is a
 * title item spanning four columns with its divider hidden. The title row is followed by one
 * single-column cell per expected name and icon. assertGrid takes the expected cells as
 * alternating name and icon resource pairs and walks the adapter positions after the title row.
 */
package cn.com.selvodex.work.dygapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkActivityTest {

    @Test
    public void workAndLifeGridsShowATitleRowAndTheirCells() {
        assertGrid(Robolectric.buildActivity(WorkActivity.class).setup().get(), "工作",
                "普药发货", R.mipmap.icon_delivery);
        assertGrid(Robolectric.buildActivity(LifeActivity.class).setup().get(), "生活",
                "快递查询", R.mipmap.icon_kuaidi, "食堂菜单", R.mipmap.icon_foodmenu);
    }

    /**
     * cells alternates a name and its mipmap id, so its length must be even and its pair count is
     * the number of app cells.
     */
    private static void assertGrid(Activity activity, String title, Object... cells) {
        assertEquals(title, ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        RecyclerView grid = activity.findViewById(R.id.selfservice_rv);
        grid.measure(0, 0);
        // Measuring and laying out at a fixed size creates the view holders that
        // findViewHolderForAdapterPosition needs.
        grid.layout(0, 0, 1080, 1920);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        View head = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(title, ((TextView) head.findViewById(R.id.item_workbench_title)).getText().toString());
        assertEquals(View.GONE, head.findViewById(R.id.item_workbench_line).getVisibility());
        // The title row takes four columns, a full row when the grid has four spans.
        assertEquals(4, spans.getSpanSize(0));
        // One title item plus one item per pair: the two-entry work list gives 2 items, the
        // four-entry life list 3.
        assertEquals(1 + cells.length / 2, grid.getAdapter().getItemCount());
        for (int i = 0; i < cells.length / 2; i++) {
            View cell = grid.findViewHolderForAdapterPosition(i + 1).itemView;
            assertEquals(cells[2 * i], ((TextView) cell.findViewById(R.id.item_workbench_name)).getText().toString());
            ImageView image = cell.findViewById(R.id.item_workbench_img);
            // The icon is checked by the resource its drawable was created from, not by comparing
            // bitmaps.
            assertEquals(cells[2 * i + 1], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertEquals(1, spans.getSpanSize(i + 1));
        }
    }
}
