/*
 * Shows the workbench grid for the chosen base and lets the user switch bases. The host passes in
 * menus grouped by type code through setList. Each onResume rebuilds the grid from that map, the
 * saved custom selection and defaultBasicData. The starting base comes from saved JSON, or else
 * from the login's base, and the title picker changes it and saves it. Tiles open a web page, the
 * stock-count choice dialog, or the full menu list of a category. One click handler serves both
 * the title and the dialog's buttons.
 */
package cn.com.selvodex.work.dygapp.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.activity.InputStockCountActivity;
import cn.com.selvodex.work.dygapp.activity.MainActivity;
import cn.com.selvodex.work.dygapp.activity.MyApplicationLike;
import cn.com.selvodex.work.dygapp.activity.ScanActivity;
import cn.com.selvodex.work.dygapp.activity.SelfServiceActivity;
import cn.com.selvodex.work.dygapp.activity.WebViewActivity;
import cn.com.selvodex.work.dygapp.adapter.WorkbenchMultiItemAdapter;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.enums.WorkBenchEnum;
import cn.com.selvodex.work.dygapp.jchat.model.Constant;
import cn.com.selvodex.work.dygapp.model.BasicDataModel;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.MultiItem;
import cn.com.selvodex.work.dygapp.model.WorkbenchModel;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;
import cn.com.selvodex.work.dygapp.utils.CommonMethod;
import cn.com.selvodex.work.dygapp.utils.Logger;
import cn.com.selvodex.work.dygapp.utils.SharedPreUtil;
import cn.qqtheme.framework.picker.SinglePicker;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseWorkFragment extends Fragment implements OnClickListener {

	private View view;

	/**
	 * Number of grid columns. Section headers span all of them and menu tiles span one, which
	 * gives four tiles per row.
	 */
	private int spanSize = 4;

	/**
	 * Menus keyed by WorkBenchEnum type code. setList replaces the whole map. A missing key gives
	 * getList a null list, which produces no tiles.
	 */
	private Map<String, List<WorkbenchModel>> workBenchs = new HashMap<>();

	private WorkbenchMultiItemAdapter adapter;

	private SharedPreUtil sharedPreUtil;

	/**
	 * The base whose ITEMPK decides which menus appear. It is set in onActivityCreated and
	 * replaced when a base is picked.
	 */
	private BasicDataModel defaultBasicData;

	private SinglePicker<BasicDataModel> picker;

	/**
	 * Bases returned by the server. It is null until the request succeeds and is then replaced by
	 * the response data.
	 */
	private List<BasicDataModel> basicDatas;

	private UserPersenter userPersenter;

	private AlertDialog stockCountDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_basework, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userPersenter = new UserPersenter<Fragment>(getContext());
		sharedPreUtil = new SharedPreUtil(getContext());
		// A saved selection wins over the login default. It is the JSON that onItemPicked writes.
		String default_base_info = (String) sharedPreUtil.getParam("base_info", "");
		if (!TextUtils.isEmpty(default_base_info)) {
			Gson gson = new Gson();
			defaultBasicData = gson.fromJson(default_base_info, BasicDataModel.class);
		} else {
			// Without a person record, the no-argument BasicDataModel instance is used.
			LogParam logParam = MyApplicationLike.getLoginInfo();
			if (logParam.getPersonInfo() != null)
				defaultBasicData = BasicDataModel.getInstance(logParam.getPersonInfo().getBase());
			else
				defaultBasicData = BasicDataModel.getInstance();
		}
		TextView left_top_select = view.findViewById(R.id.title_name);
		Resources res = getResources();
		Drawable drawable = res.getDrawable(R.mipmap.img_select);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		left_top_select.setTextSize(18);
		left_top_select.setCompoundDrawablePadding(8);
		left_top_select.setCompoundDrawables(null, null, drawable, null);
		left_top_select.setText(defaultBasicData.getNAME() + "基地");
		left_top_select.setOnClickListener(this);
		// The base list loads asynchronously, so the picker can open before basicDatas arrives and
		// then shows an empty list; it is rebuilt with the list once that arrives.
		initBasicData();
		// Order matters: the adapter must exist before onResume's refresh uses it, and the dialog
		// must exist before any tile can show it.
		initListView();
		initStockCountDialog();
	}

	private void initBasicData() {
		// Requests the "base" list asynchronously, so basicDatas stays null until onNext runs.
		userPersenter.getBasicDataByType("base", new OnCallBack<TResult<List<BasicDataModel>>>() {
			@Override
			public void onNext(TResult<List<BasicDataModel>> result) {
				basicDatas = result.getData();
				//选择器在列表到达前已打开过时，下次打开重建
				picker = null;
			}

			@Override
			public void onError(String e) {
				// Errors are logged and passed to the host, which must be a MainActivity for the
				// cast to succeed.
				Logger.e(BaseWorkFragment.class.getName(), e);
				((MainActivity) getContext()).onError(e);
			}
		});
	}

	/**
	 * Turns one category's menus into grid tiles for the current base and adds an add-common tile
	 * after the last entry. A null list gives no tiles, and so does an empty list, because the
	 * add-common tile is only added at the last index.
	 */
	private List<MultiItem<Map<String, Object>>> getList(List<WorkbenchModel> list, Map<String, List<String>> customMenus) {
		int rowItem = 1;
		List<MultiItem<Map<String, Object>>> itemList = new ArrayList<>();
		if (list == null) {
			return itemList;
		}
		for (int i = 0; i < list.size(); i++) {
			WorkbenchModel model = list.get(i);
			// Skips menus whose base field is empty or lacks the current ITEMPK. A skipped last
			// entry still gets the add-common tile.
			if (TextUtils.isEmpty(model.getBase()) || !model.getBase().contains(defaultBasicData.getITEMPK())) {
				if (i == list.size() - 1) {
					Map<String, Object> map = new HashMap<>();
					WorkbenchModel addCommonMenu = new WorkbenchModel();
					addCommonMenu.setMenu_name("添加常用");
					addCommonMenu.setNewType(model.getNewType());
					map.put("model", addCommonMenu);
					MultiItem<Map<String, Object>> item = new MultiItem<Map<String, Object>>(2, rowItem, map);
					itemList.add(item);
				}
				continue;
			}
			// A non-empty saved selection for this type overrides the server flag, so only menus
			// whose id is listed are shown. Otherwise showMenu "Y" decides. For example, with
			// selection ["a"] and menus a, b and c, only a appears, followed by the add-common
			// tile.
			List<String> menu = customMenus.get(model.getNewType());
			if (menu != null && menu.size() > 0) {
				if (menu.contains(model.getId())) {
					Map<String, Object> map = new HashMap<>();
					map.put("model", model);
					MultiItem<Map<String, Object>> item = new MultiItem<Map<String, Object>>(2, rowItem, map);
					itemList.add(item);
				}
			} else {
				if ("Y".equals(model.getShowMenu())) {
					Map<String, Object> map = new HashMap<>();
					map.put("model", model);
					MultiItem<Map<String, Object>> item = new MultiItem<Map<String, Object>>(2, rowItem, map);
					itemList.add(item);
				}
			}
			if (i == list.size() - 1) {
				Map<String, Object> map = new HashMap<>();
				// The add-common tile has no id, which onItemClick uses to tell it apart. It takes
				// its type from the last menu.
				WorkbenchModel addCommonMenu = new WorkbenchModel();
				addCommonMenu.setMenu_name("添加常用");
				addCommonMenu.setNewType(model.getNewType());
				map.put("model", addCommonMenu);
				MultiItem<Map<String, Object>> item = new MultiItem<Map<String, Object>>(2, rowItem, map);
				itemList.add(item);
			}
		}
		return itemList;
	}

	private void initListView() {
		RecyclerView listView = view.findViewById(R.id.basework_rv);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanSize);
		listView.setLayoutManager(gridLayoutManager);
		listView.setItemAnimator(new DefaultItemAnimator());
		List<MultiItem<Map<String, Object>>> data = new ArrayList<>();
		adapter = new WorkbenchMultiItemAdapter(data);
		adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
			@Override
			public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
				// Returns each item's stored span: headers were created with spanSize (4) and
				// tiles with rowItem (1).
				return adapter.getData().size() > 0 ? adapter.getData().get(position).getSpanSize() : 0;
			}
		});
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// Header items carry only a title and no model, so model is null for them and a
				// click on a header does nothing.
				WorkbenchModel model = (WorkbenchModel) ((MultiItem<Map<String, Object>>) adapter.getData().get(position)).getItem().get("model");
				String title = (String) ((MultiItem<Map<String, Object>>) adapter.getData().get(position)).getItem().get("title");
				if (model != null) {
					// An empty id marks the add-common tile. It opens SelfServiceActivity with
					// every menu of that type for the current base, ignoring showMenu and the
					// custom selection.
					if (TextUtils.isEmpty(model.getId())) {
						List<WorkbenchModel> list = new ArrayList<>();
						for (WorkbenchModel groupMenu : workBenchs.get(model.getNewType())) {
							if(!TextUtils.isEmpty(groupMenu.getBase()) && groupMenu.getBase().contains(defaultBasicData.getITEMPK()))
								list.add(groupMenu);
						}
						Intent intent = new Intent(getContext(), SelfServiceActivity.class);
						intent.putExtra("list", (Serializable) list);
						intent.putExtra("title", WorkBenchEnum.getWorkBenchEnumByWorkType(model.getNewType()).getWorkTypeName());
						intent.putExtra("basePk", defaultBasicData.getITEMPK());
						startActivity(intent);
					} else if (model != null && "设备盘点".equals(model.getMenu_name())) {
						stockCountDialog.show();
					} else {
						// Every other menu opens in a WebView, with the login token added to its
						// URL.
						Intent intent = new Intent(getContext(), WebViewActivity.class);
						intent.putExtra("url", CommonMethod.addUrlToken(model.getMenu_url(), MyApplicationLike.getLoginInfo().getToken()));
						intent.putExtra("title", model.getMenu_name());
						startActivity(intent);
					}
				}
			}
		});
		listView.setAdapter(adapter);
	}

	/**
	 * Builds the dialog once. Its three buttons are handled in onClick below.
	 */
	private void initStockCountDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
		View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.stockcountchoisedialog, null);
		LinearLayout scan = dialogView.findViewById(R.id.dialog_choise_scan);
		LinearLayout input = dialogView.findViewById(R.id.dialog_choise_input);
		ImageView cancle = dialogView.findViewById(R.id.dialog_choise_cancle);
		scan.setOnClickListener(this);
		input.setOnClickListener(this);
		cancle.setOnClickListener(this);
		builder.setView(dialogView);
		stockCountDialog = builder.create();
		stockCountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Taps outside the dialog don't close it, but the cancel icon does. Scan and input leave
		// it open behind the activity they start.
		stockCountDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Scan starts the scanner in its all-modes request.
		case R.id.dialog_choise_scan:
			Intent intent = new Intent(getContext(), ScanActivity.class);
			intent.putExtra(Constant.REQUEST_SCAN_MODE, Constant.REQUEST_SCAN_MODE_ALL_MODE);
			startActivity(intent);
			break;
		case R.id.dialog_choise_input:
			startActivity(new Intent(getContext(), InputStockCountActivity.class));
			break;
		case R.id.dialog_choise_cancle:
			stockCountDialog.dismiss();
			break;
		case R.id.title_name:
			onSinglePicker(view);
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the grid in sort order, adding a full-width header and that category's tiles for
	 * each category whose sort is 4 or higher.
	 */
	private void refreshListView() {
		SharedPreUtil preUtil = new SharedPreUtil(getContext());
		String custom = (String) preUtil.getParam("custom_workbench", "");
		Gson gson = new Gson();
		// An empty or missing saved value parses to null and is replaced by an empty map, so every
		// category falls back to showMenu.
		Map<String, List<String>> customMenus = (Map<String, List<String>>) gson.fromJson(custom, new TypeToken<Map<String, List<String>>>() {
		}.getRawType());
		if (customMenus == null)
			customMenus = new HashMap<String, List<String>>();
		List<MultiItem<Map<String, Object>>> itemList = new ArrayList<>();
		// Walks sorts 1 through 6. With the current constants, only workType0004 to workType0006
		// (sorts 4, 5 and 6) pass the filter.
		for (int i = 0; i < WorkBenchEnum.values().length; i++) {
			WorkBenchEnum menu = WorkBenchEnum.getWorkBenchEnumBySort(i + 1);
			if (menu != null && menu.getSort() >= 4) {
				Map<String, Object> map = new HashMap<>();
				map.put("title", menu.getWorkTypeName());
				MultiItem<Map<String, Object>> item = new MultiItem<Map<String, Object>>(1, spanSize, map);
				itemList.add(item);
				itemList.addAll(getList(workBenchs.get(menu.getWorkType()), customMenus));
			}
		}
		// Leaves edit mode before the data is swapped in.
		adapter.setIsEdit(false, null);
		adapter.setNewData(itemList);
	}

	/**
	 * Stores the map without redrawing, so it appears on the next onResume.
	 */
	public void setList(Map<String, List<WorkbenchModel>> map) {
		this.workBenchs = map;
	}

	/**
	 * 选择地区
	 */
	public void onSinglePicker(final View view) {
		// The picker keeps this list object, so the list must exist before the picker is built.
		if (basicDatas == null) {
			basicDatas = new ArrayList<>();
		}
		if (picker == null)
			picker = new SinglePicker<>(getActivity(), basicDatas);
		// Preselects the entry whose ITEMPK equals the current base. With no match, or with an
		// empty list, index 0 stays selected.
		int default_index = 0;
		if (defaultBasicData != null && basicDatas != null && basicDatas.size() > 0) {
			for (int i = 0; i < basicDatas.size(); i++) {
				BasicDataModel item = basicDatas.get(i);
				if (item.getITEMPK() != null && item.getITEMPK().equals(defaultBasicData.getITEMPK())) {
					default_index = i;
					break;
				}
			}
		}
		picker.setSelectedIndex(default_index);
		// Each open sets a new listener that replaces the previous one and captures the current
		// title view.
		picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<BasicDataModel>() {
			@Override
			public void onItemPicked(int index, BasicDataModel item) {
				((MainActivity) getContext()).getMenu(null);
				((TextView) view).setText(item.getNAME() + "基地");
				// The host's getMenu runs before defaultBasicData changes. The title and saved
				// JSON then show the picked base, which onActivityCreated reads on the next
				// creation.
				defaultBasicData = item;
				sharedPreUtil.setParam("base_info", new Gson().toJson(item));
			}
		});

		picker.show();
	}

	@Override
	public void onResume() {
		// Refreshes before super.onResume, so the grid reflects setList and any custom-menu edits
		// each time the page returns.
		refreshListView();
		super.onResume();
	}

}
