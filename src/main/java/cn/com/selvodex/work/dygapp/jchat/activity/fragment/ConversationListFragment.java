/*
 * Lists locally stored push messages. onCreateView builds the list view, its controller and the
 * menu controller, registers a local broadcast receiver and loads the data once. Every
 * MESSAGE_RECEIVED_ACTION broadcast reloads the whole list from DataBaseUtil, and the receiver is
 * unregistered in onDestroyView. showPopWindow offers a single scan entry that is handed to
 * MenuItemController.
 */
package cn.com.selvodex.work.dygapp.jchat.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.database.DataBaseUtil;
import cn.com.selvodex.work.dygapp.jchat.controller.ConversationListController;
import cn.com.selvodex.work.dygapp.jchat.controller.MenuItemController;
import cn.com.selvodex.work.dygapp.jchat.view.ConversationListView;
import cn.com.selvodex.work.dygapp.model.WorkbenchModel;

import java.util.List;

/**
 * 消息列表：本地保存的推送消息，收到新消息（MESSAGE_RECEIVED_ACTION 广播）时重新读取。
 */
public class ConversationListFragment extends BaseFragment {
    /**
     * Senders must send this exact action through LocalBroadcastManager. A normal system broadcast
     * does not reach the receiver.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "cn.com.selvodex.work.dygapp.MESSAGE_RECEIVED_ACTION";
    private View mRootView;
    private ConversationListController mConvListController;
    private MenuItemController mMenuController;
    private PopupWindow mMenuPopWindow;
    /**
     * 全部菜单（由 ConversationListActivity 传入，可能为 null）
     */
    private List<WorkbenchModel> allMenus;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    public void setAllMenus(List<WorkbenchModel> menus) {
        this.allMenus = menus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_conv_list, container, false);
        ConversationListView convListView = new ConversationListView(mRootView);
        mConvListController = new ConversationListController(convListView, this, mWidth);
        convListView.setListener(mConvListController);
        mMenuController = new MenuItemController(this);
        // Registered only after the controller exists, because a broadcast calls reload, which
        // needs the adapter from mConvListController.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter(MESSAGE_RECEIVED_ACTION));
        reload();
        return mRootView;
    }

    private void reload() {
        // Each reload replaces the whole adapter content with a fresh database read rather than
        // appending the new message.
        mConvListController.getAdapter().setData(DataBaseUtil.getInstance().getMessageDatas());
    }

    /**
     * 右上角“+”的弹出菜单：扫一扫
     */
    public void showPopWindow() {
        View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_conv_menu, null);
        // A new popup is built on each call. The transparent background, together with focusable
        // set to true, lets a touch outside close it.
        mMenuPopWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMenuPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuView.findViewById(R.id.ll_saoYiSao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the menu controller handles the click.
                mMenuPopWindow.dismiss();
                mMenuController.onClick(v);
            }
        });
        mMenuPopWindow.showAsDropDown(mRootView.findViewById(R.id.create_group_btn));
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView, so a view rebuilt later registers a fresh
        // receiver without leaving the old one active.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        super.onDestroyView();
    }
}
