/*
 * Holds the three widgets of the conversation list screen, looked up once from the inflated root
 * view. It exposes setters for the list adapter, the create-group click and the empty-state view.
 */
package cn.com.selvodex.work.dygapp.jchat.view;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.selvodex.work.dygapp.R;

/**
 * 消息列表界面（fragment_conv_list）的控件
 */
public class ConversationListView {
    private ListView mConvListView;
    private View mCreateGroup;
    private View mNullConversation;

    public ConversationListView(View rootView) {
        // rootView must contain these ids. If one is missing, its field stays null and the
        // matching setter throws.
        mConvListView = rootView.findViewById(R.id.conv_list_view);
        mCreateGroup = rootView.findViewById(R.id.create_group_btn);
        mNullConversation = rootView.findViewById(R.id.null_conversation);
    }

    public void setConvListAdapter(ListAdapter adapter) {
        mConvListView.setAdapter(adapter);
    }

    public void setListener(View.OnClickListener onClickListener) {
        mCreateGroup.setOnClickListener(onClickListener);
    }

    /**
     * @param isHaveConv 有消息时隐藏“暂无消息”
     */
    public void setNullConversation(boolean isHaveConv) {
        // GONE also frees the view's layout space.
        mNullConversation.setVisibility(isHaveConv ? View.GONE : View.VISIBLE);
    }
}
