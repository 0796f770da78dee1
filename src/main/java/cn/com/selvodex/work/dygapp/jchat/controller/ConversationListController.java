/*
 * Wires the conversation list view to an adapter and handles the title-bar clicks. The constructor
 * stores the view and the fragment, gets the DataBaseUtil singleton and builds the adapter at
 * once. getAdapter therefore returns a ready adapter as soon as construction finishes. A click on
 * create_group_btn opens the fragment's popup, and a click on title_left finishes the activity.
 */
package cn.com.selvodex.work.dygapp.jchat.controller;

import android.app.Dialog;
import android.view.View;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.database.DataBaseUtil;
import cn.com.selvodex.work.dygapp.jchat.activity.fragment.ConversationListFragment;
import cn.com.selvodex.work.dygapp.jchat.adapter.ConversationListAdapter;
import cn.com.selvodex.work.dygapp.jchat.view.ConversationListView;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;

import java.util.ArrayList;

public class ConversationListController implements View.OnClickListener {

    private ConversationListView mConvListView;
    private ConversationListFragment mFragment;
    private ConversationListAdapter mListAdapter;
    private Dialog mDialog;

    @SuppressWarnings("unused")
    private int mWidth;

    private DataBaseUtil dataBaseUtil;

    public ConversationListController(ConversationListView convListView,
                                      ConversationListFragment fragment, int width) {
        mConvListView = convListView;
        mFragment = fragment;
        mWidth = width;
        dataBaseUtil = DataBaseUtil.getInstance();
        // Runs last, because it needs mFragment and dataBaseUtil, which the lines above set.
        initConvListAdapter();
    }

    private void initConvListAdapter() {
        dataBaseUtil.getMessageDatas();

        // Marks the view as having conversations before the adapter is attached.
        mConvListView.setNullConversation(false);

        // The adapter starts with an empty list, so rows appear only after items are added to it.
        mListAdapter = new ConversationListAdapter(mFragment.getActivity(),
                new ArrayList<>(), mConvListView);
        mConvListView.setConvListAdapter(mListAdapter);
    }

    public ConversationListAdapter getAdapter() {
        return mListAdapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_group_btn:
                mFragment.showPopWindow();
                break;

            case R.id.title_left:
                // This is the last case, so the missing break cannot fall through.
                ActivityUtils.finishActivity();
        }
    }
}
