/*
 * Lets the user pick meeting attendees by browsing a department tree or by searching, and returns
 * the picks to the caller. The caller's list arrives under the "items" extra, and a working copy
 * of it is edited while the original is kept. The back button returns the original and the submit
 * button returns the copy, both with RESULT_OK. getDefauleMeeting loads one department level into
 * the shared adapter and remembers it in deptPersons for the header taps. Search replies replace
 * the same adapter's data and hide that header. Row binding and row clicks both look up picks in
 * newPeoples by code to decide what is checked.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.model.MeetingPersonModel;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.MeetingPersenter;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MeetingContactsActivity extends BaseActivity implements View.OnClickListener {
    private EditText mSearchEditText;
    private BaseQuickAdapter adapter;
    private HorizontalScrollView contacts_title;
    private TextView tv_parent, tv_current, tv_count, btn_submit;
    private LinearLayout parent_ll;
    private MeetingPersenter persenter;
    /**
     * Last department level loaded; the parent and current header taps navigate from it, and it
     * keeps its value while search results are shown.
     */
    private MeetingPersonModel deptPersons;
    /**
     * oldPeoples is the list received from the caller and is not modified here; newPeoples starts
     * as a new list over the same elements and takes every check and uncheck.
     */
    private List<MeetingPersonModel> oldPeoples, newPeoples;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetingcontacts);

        persenter = new MeetingPersenter(this);
        // The extra must be present, because a null list makes the copy below throw.
        oldPeoples = (List<MeetingPersonModel>) getIntent().getSerializableExtra("items");
        newPeoples = new ArrayList<>(oldPeoples);
        // The adapter must exist before the first load or search reply arrives, since both write
        // into it.
        initRecycler();
        init();
        // A null code asks the presenter for the starting level; clearing the search box requests
        // the same one.
        getDefauleMeeting(null);
    }

    private void init() {
        contacts_title = $(R.id.meeting_contacts_title);
        parent_ll = $(R.id.meeting_contacts_parent);
        tv_parent = $(R.id.meeting_contacts_parent_tv);
        tv_parent.setOnClickListener(this);
        tv_current = $(R.id.meeting_contacts_current_tv);
        tv_current.setOnClickListener(this);
        LinearLayout iv_back = $(R.id.ac_iv_press_back);
        iv_back.setOnClickListener(this);

        tv_count = $(R.id.meeting_contacts_count);
        btn_submit = $(R.id.meeting_contacts_submit);
        btn_submit.setOnClickListener(this);

        // Both labels show the working list's size against the fixed cap of 200 and are rewritten
        // after every row toggle.
        tv_count.setText(newPeoples.size() + "位同事");
        btn_submit.setText("确定(" + newPeoples.size() + "/200" + ")");

        mSearchEditText = findViewById(R.id.ac_et_search);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each non-empty keystroke starts its own search; a reply for text that has since
                // changed is dropped, so replies arriving out of order cannot replace newer ones.
                final String key = s.toString();
                if (!TextUtils.isEmpty(s))
                    persenter.searchMeetingBook(key, new OnCallBack<TResult<List<MeetingPersonModel>>>() {
                        @Override
                        public void onNext(TResult<List<MeetingPersonModel>> meetingPersonModelTResult) {
                            if (!key.equals(mSearchEditText.getText().toString()))
                                return;
                            // While the list holds search hits the department header is hidden;
                            // the next department load shows it again.
                            contacts_title.setVisibility(View.GONE);
                            adapter.setNewData(meetingPersonModelTResult.getData());
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String err) {
                            MeetingContactsActivity.this.onError(err);
                        }
                    });
                else
                    getDefauleMeeting(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //给EditText设置监听，主要是为了监听小×的点击
        mSearchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as a tap on the clear icon when it falls within twice the
                    // right drawable's width of the right edge; e.g. a 40px icon on a view 1000
                    // wide clears from x 920. Both are in the view's own coordinates, and it
                    // needs a right drawable, or indexing it throws.
                    if (motionEvent.getX() >= (mSearchEditText.getWidth() - mSearchEditText.getCompoundDrawables()[2].getBounds().width() * 2)) {
                        mSearchEditText.setText("");
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void initRecycler() {
        RecyclerView recyclerView = $(R.id.meeting_contacts_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.line_decoration));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Each row shows a person or a department; the list starts empty and is filled by
        // setNewData from department loads and searches.
        adapter = new BaseQuickAdapter<MeetingPersonModel, BaseViewHolder>(R.layout.item_joinpeople_lv, new ArrayList<MeetingPersonModel>()) {
            @Override
            protected void convert(BaseViewHolder holder, MeetingPersonModel item) {
                holder.setText(R.id.item_joinpeople_name, item.getName());
                holder.setText(R.id.item_joinpeople_number, item.getParentName());
                // setGone takes a visible flag here: the checkbox is shown, the delete icon is
                // hidden, and type "0" rows, which open a level when clicked, hide the parent-name
                // line.
                holder.setGone(R.id.item_joinpeople_ischeck, true);
                holder.setGone(R.id.item_joinpeople_delete, false);
                if ("0".equals(item.getType()))
                    holder.setGone(R.id.item_joinpeople_number, false);
                else
                    holder.setGone(R.id.item_joinpeople_number, true);
                // Checked state comes from scanning newPeoples for an equal code; e.g. with picks
                // A then B, a row for B is unchecked on A, then checked on B and the scan stops.
                for (MeetingPersonModel people : newPeoples) {
                    if (people.getCode().equals(item.getCode())) {
                        holder.setChecked(R.id.item_joinpeople_ischeck, true);
                        break;
                    }else{
                        holder.setChecked(R.id.item_joinpeople_ischeck, false);
                    }
                }
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MeetingPersonModel item = (MeetingPersonModel) adapter.getItem(position);
                // The logged-in user's own row is ignored. Its code is built the same way as the
                // organiser entry the reservation screen adds, so that entry cannot be unpicked
                // here.
                if (item.getCode().equals(MyApplicationLike.getLoginInfo().getUser_code() + "@company.example"))
                    return;
                // Type "0" rows open that level instead of toggling, so a click never changes
                // their checkbox.
                if ("0".equals(item.getType())) {
                    getDefauleMeeting(item.getCode());
                    return;
                } else {
                    // The row's checkbox decides the toggle: checked means remove, unchecked means
                    // add.
                    CheckBox checkBox = view.findViewById(R.id.item_joinpeople_ischeck);
                    Iterator<MeetingPersonModel> it = newPeoples.iterator();
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        // Only the first entry with the same code is removed.
                        while (it.hasNext()) {
                            if (it.next().getCode().equals(item.getCode())) {
                                it.remove();
                                break;
                            }
                        }
                    } else {
                        // The cap is strict: adding (and checking the box) is allowed only while
                        // fewer than 200 are picked, so the list never exceeds 200.
                        if (newPeoples.size() < 200) {
                            checkBox.setChecked(true);
                            newPeoples.add(item);
                        } else
                            ToastUtils.showToast(MeetingContactsActivity.this, "已超过会议人数最大值", false);
                    }
                }
                // Labels are rewritten even when the cap blocked the add, in which case they show
                // the same count.
                tv_count.setText(newPeoples.size() + "位同事");
                btn_submit.setText("确定(" + newPeoples.size() + "/200" + ")");
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void getDefauleMeeting(String code) {
        persenter.addrbook(code, new OnCallBack<TResult<MeetingPersonModel>>() {
            @Override
            public void onNext(TResult<MeetingPersonModel> meetingPersonModelTResult) {
                deptPersons = meetingPersonModelTResult.getData();
                if (deptPersons != null) {
                    contacts_title.setVisibility(View.VISIBLE);
                    // A level with no parent code is the top of the tree, so the parent link is
                    // hidden.
                    if (TextUtils.isEmpty(deptPersons.getParentCode())) {
                        parent_ll.setVisibility(View.GONE);
                    } else {
                        parent_ll.setVisibility(View.VISIBLE);
                        tv_parent.setText(deptPersons.getParentName());
                    }
                    tv_current.setText(deptPersons.getName());

                    // The level's children replace the whole list, which may mix people and
                    // sub-departments.
                    adapter.setNewData(deptPersons.getChilds());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String err) {
                MeetingContactsActivity.this.onError(err);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ac_iv_press_back:
                // Back hands the caller its original list unchanged, so every toggle made here is
                // dropped.
                Intent intent = new Intent();
                intent.putExtra("items", (ArrayList<MeetingPersonModel>) oldPeoples);
                setResult(RESULT_OK, intent);
                ActivityUtils.finishActivity();
                break;
            case R.id.meeting_contacts_parent_tv:
                // The header is shown only once a department has loaded, so deptPersons is set.
                getDefauleMeeting(deptPersons.getParentCode());
                break;
            case R.id.meeting_contacts_current_tv:
                // Reloads the level whose name is shown as current in the header.
                getDefauleMeeting(deptPersons.getCode());
                break;
            case R.id.meeting_contacts_submit:
                // The button is greyed, then the edited list is returned under the same "items"
                // key the caller sent.
                view.setBackgroundColor(getResources().getColor(R.color.color_b3b3b3));
                Intent intent1 = new Intent();
                intent1.putExtra("items", (ArrayList<MeetingPersonModel>) newPeoples);
                setResult(RESULT_OK, intent1);
                ActivityUtils.finishActivity();
                break;
        }
    }
}
