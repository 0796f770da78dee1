/*
 * Shows the work menu screen: onCreate sets the layout, the title text and a back arrow, then
 * initListView fills a four-column grid. The grid data is one title entry followed by one cell per
 * entry of the parallel workImgs and workString arrays. Each entry is a map wrapped in a MultiItem
 * and drawn by WorkbenchMultiItemAdapter, whose span lookup makes the title fill a whole row.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.adapter.WorkbenchMultiItemAdapter;
import cn.com.selvodex.work.dygapp.model.MultiItem;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：工作菜单
 */
public class WorkActivity extends BaseActivity {
    /**
     * Icon resource ids for the menu cells; index i pairs with workString[i], and the loop reads
     * workString by this array's length, so both arrays must keep the same length and order.
     */
    private int[] workImgs = new int[]{
            R.mipmap.icon_delivery
    };
    private String[] workString = new String[]{
            "普药发货"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfservice);
        ((TextView) $(R.id.title_name)).setText("工作");
        final ImageView left = $(R.id.title_left);
        //设置返回按钮
        left.setImageResource(R.mipmap.icon_return_white);
        // Tapping the back arrow hands closing the screen to ActivityUtils.finishActivity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity();
            }
        });
        initListView();
    }

    private void initListView() {
        RecyclerView recyclerView = $(R.id.selfservice_rv);
        // Four columns: the title item asks for all 4 spans and fills a row, each menu cell asks
        // for 1, so menu cells sit four to a row.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.line_decoration));
        recyclerView.addItemDecoration(dividerItemDecoration);


        // Index 0 is the title item, with view type 1 matching the adapter's title layout and span
        // 4; its map holds only "title", the key the adapter reads for that type.
        List<MultiItem<Map<String, Object>>> lsMulti = new ArrayList<>();
        HashMap<String, Object> title = new HashMap<>();
        title.put("title", "工作");
        MultiItem<Map<String, Object>> multiItem = new MultiItem<>(1, 4, title);
        lsMulti.add(multiItem);

        //添加菜单
        for (int i = 0; i < workImgs.length; i++) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("name", workString[i]);
            hashMap.put("image", workImgs[i]);
            // Type 2 with span 1; the map has no "model" entry, so the adapter takes this cell's
            // image and text from "image" and "name".
            MultiItem<Map<String, Object>> multiItemContent = new MultiItem<>(2, 1, hashMap);
            lsMulti.add(multiItemContent);
        }

        final WorkbenchMultiItemAdapter workbenchMultiItemAdapter = new WorkbenchMultiItemAdapter(lsMulti);
        // Position p indexes lsMulti directly, the same list handed to the adapter, so a title at
        // p returns 4 and a menu cell returns 1.
        workbenchMultiItemAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int p) {
                return lsMulti.get(p).getSpanSize();
            }
        });

        workbenchMultiItemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        recyclerView.setAdapter(workbenchMultiItemAdapter);
    }
}
