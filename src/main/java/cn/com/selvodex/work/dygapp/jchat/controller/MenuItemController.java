/*
 * Handles clicks on the conversation fragment's menu items. The scan item opens ScanActivity with
 * a scan-mode extra that asks for every mode, and all other views are ignored. The fragment's
 * context is used both to build the Intent and to start it.
 */
package cn.com.selvodex.work.dygapp.jchat.controller;

import android.content.Intent;
import android.view.View;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.activity.ScanActivity;
import cn.com.selvodex.work.dygapp.jchat.activity.fragment.ConversationListFragment;
import cn.com.selvodex.work.dygapp.jchat.model.Constant;

public class MenuItemController implements View.OnClickListener {
	
	private ConversationListFragment mFragment = null;
	
	public MenuItemController(ConversationListFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_saoYiSao:
			Intent intent = new Intent(mFragment.getContext(),ScanActivity.class);
			// The all-mode value sets both the barcode bit and the QR bit, 256 | 512 = 768.
			intent.putExtra(Constant.REQUEST_SCAN_MODE,
					Constant.REQUEST_SCAN_MODE_ALL_MODE);
			mFragment.getContext().startActivity(intent);
			break;

		default:
			break;
		}
	}
}
