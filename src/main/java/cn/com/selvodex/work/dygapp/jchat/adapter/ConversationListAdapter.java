/*
 * Binds message rows for the conversation list and holds the row data in the list handed to the
 * constructor. Each row reads the unread count for its type from DataBaseUtil at bind time. A
 * click marks that type read and rebinds the rows so the badge updates, then opens the message
 * page with the login token added.
 */
package cn.com.selvodex.work.dygapp.jchat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.activity.MyApplicationLike;
import cn.com.selvodex.work.dygapp.activity.WebViewActivity;
import cn.com.selvodex.work.dygapp.database.DataBaseUtil;
import cn.com.selvodex.work.dygapp.jchat.view.ConversationListView;
import cn.com.selvodex.work.dygapp.model.MessageModel;
import cn.com.selvodex.work.dygapp.utils.CommonMethod;

import java.util.List;

/**
 * 每类消息的最新一条：类型名、标题、时间和该类未读数。点击后该类标为已读，并打开消息的 openurl。
 */
public class ConversationListAdapter extends BaseAdapter {
    private Activity mContext;
    private List<MessageModel> mDatas;
    private ConversationListView mConversationListView;

    public ConversationListAdapter(Activity context, List<MessageModel> data, ConversationListView convListView) {
        this.mContext = context;
        this.mDatas = data;
        this.mConversationListView = convListView;
    }

    /**
     * The list given to the constructor is cleared and refilled in place, so the caller's list
     * object changes too. setNullConversation receives true whenever there is at least one row.
     */
    public void setData(List<MessageModel> data) {
        mDatas.clear();
        mDatas.addAll(data);
        notifyDataSetChanged();
        mConversationListView.setNullConversation(!mDatas.isEmpty());
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public MessageModel getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field and the click listener are set again on each bind to
        // match the current message.
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.item_conv_list, parent, false);
        }
        final MessageModel msg = getItem(position);
        final String typeName = CommonMethod.getTypeName(msg.getType());
        ((TextView) convertView.findViewById(R.id.conv_item_type)).setText(typeName);
        ((TextView) convertView.findViewById(R.id.conv_item_title)).setText(msg.getTitle());
        ((TextView) convertView.findViewById(R.id.conv_item_time)).setText(msg.getTime());
        TextView unread = convertView.findViewById(R.id.conv_item_unread);
        int count = DataBaseUtil.getInstance().getNoReadMessage(msg.getType());
        unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // Badge example: 0 hides the badge, 7 shows 7, and 150 shows 99+.
        unread.setText(count > 99 ? "99+" : String.valueOf(count));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks every message of this type read. notifyDataSetChanged then makes getView
                // query the counts again, so the badge disappears.
                DataBaseUtil.getInstance().updateMessage_isCheck(msg.getType());
                notifyDataSetChanged();
                // Messages without an openurl are only marked read, and no page opens.
                if (!TextUtils.isEmpty(msg.getOpenurl())) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", CommonMethod.addUrlToken(msg.getOpenurl(), MyApplicationLike.getLoginInfo().getToken()));
                    // The page title is the same type name shown in the row.
                    intent.putExtra("title", typeName);
                    mContext.startActivity(intent);
                }
            }
        });
        return convertView;
    }
}
