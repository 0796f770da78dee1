/*
 * Shows and edits a meeting's attendee list, which arrives in the "items" extra. The title
 * displays the count, and the rows come from a BaseQuickAdapter built over the peoples list. Each
 * row's delete button removes that person from peoples. Tapping the title or pressing back returns
 * the edited list as "items" with RESULT_OK, so the caller receives every deletion.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.model.MeetingPersonModel;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class JoinPeopleActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;
    private List<MeetingPersonModel> peoples;
    private BaseQuickAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joinpeople);

        // The extra must be present, since its size is read right away for the title.
        peoples = (List<MeetingPersonModel>) getIntent().getSerializableExtra("items");
        title = $(R.id.title_name);
        title.setText("与会者("+peoples.size()+")");
        title.setOnClickListener(this);
        init();
    }

    private void init() {


        RecyclerView rv = $(R.id.meeting_join_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new DefaultItemAnimator());

        adapter = new BaseQuickAdapter<MeetingPersonModel,BaseViewHolder>(R.layout.item_joinpeople_lv,peoples) {
            @Override
            protected void convert(BaseViewHolder helper, final MeetingPersonModel item) {

                helper.setText(R.id.item_joinpeople_name,item.getName());
                helper.setText(R.id.item_joinpeople_number,item.getParentName());

                // Whether the delete button shows depends on whether the item is first in the
                // adapter's current data. indexOf compares with equals, and the position is
                // recomputed on each bind after a removal shifts items.
                if(adapter.getData().indexOf(item) != 0){
                    helper.setGone(R.id.item_joinpeople_delete,true);
                }else {
                    helper.setGone(R.id.item_joinpeople_delete,false);
                }

                //删除item
                helper.setOnClickListener(R.id.item_joinpeople_delete, new View.OnClickListener() {
                    // Removes the bound item from peoples, updates the title count and redraws the
                    // list. For example, 5 attendees become "与会者(4)".
                    @Override
                    public void onClick(View v) {
                        //需要用到peoples集合
                        peoples.remove(item);
                        title.setText("与会者(" + peoples.size()+")");
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        };
        rv.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_name:
                Intent intent = new Intent();
                // The cast needs peoples to be an ArrayList at runtime. The back-key path builds
                // the same result.
                intent.putExtra("items", (ArrayList) peoples);
                setResult(RESULT_OK, intent);
                ActivityUtils.finishActivity();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default handling does not run and the result
        // is always set first. Other keys go to the superclass.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent();
                intent.putExtra("items", (ArrayList) peoples);
                setResult(RESULT_OK, intent);
                ActivityUtils.finishActivity();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
