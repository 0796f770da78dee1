/*
 * Builds the 生活 page as a 4-column grid, reusing the activity_selfservice layout. The list holds
 * one header item followed by one item per entry in the parallel icon and label arrays, all fed to
 * WorkbenchMultiItemAdapter. A span lookup reads each item's own span size, which decides how many
 * columns it takes.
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
 * 生活
 */

public class LifeActivity extends BaseActivity {
    /**
     * lifeImgs and lifeString are parallel arrays: index i pairs an icon with its label. The loop
     * counts by lifeImgs.length, so lifeString must be at least as long.
     */
    private int[] lifeImgs = {R.mipmap.icon_kuaidi,R.mipmap.icon_foodmenu};
    private String[] lifeString = {"快递查询","食堂菜单"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfservice);

        ((TextView)$(R.id.title_name)).setText("生活");
        ImageView left = $(R.id.title_left);
        left.setImageResource(R.mipmap.icon_return_white);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity();
            }
        });
        initListView();
    }

    private void initListView() {
        RecyclerView rv = $(R.id.selfservice_rv);
        // With 4 spans per row, an item whose span size is 4 fills a whole row and one with span
        // size 1 takes a quarter of it.
        GridLayoutManager layoutManager = new GridLayoutManager(this,4);
        rv.setLayoutManager(layoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.line_decoration));
        rv.addItemDecoration(itemDecoration);

        final List<MultiItem<Map<String, Object>>> data = new ArrayList<>();
        //生成标题头
        Map<String, Object> head = new HashMap<>();
        head.put("title", "生活");
        // The header carries its text under "title", while each entry carries "name" and "image".
        // The first constructor argument (1 here, 2 for entries) differs between the two kinds.
        data.add(new MultiItem(1, 4, head));
        //生成内容列表
        for(int i = 0; i < lifeImgs.length; i++){
            Map<String, Object> content = new HashMap<>();
            content.put("name",lifeString[i]);
            content.put("image",lifeImgs[i]);
            MultiItem multiItem = new MultiItem(2, 1, content);
            data.add(multiItem);
        }
        WorkbenchMultiItemAdapter adapter = new WorkbenchMultiItemAdapter(data);
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // Indexes the data list directly by position, so position 0 is the header and
                // positions 1 and 2 are the two entries.
                return data.get(position).getSpanSize();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
            }
        });

        rv.setAdapter(adapter);
    }

}
