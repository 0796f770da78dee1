/*
 * Lets the user choose which of the workbench apps passed in the intent are their own, then saves
 * that choice. Saved choices come from shared preferences in two forms: a map from type to chosen
 * ids, and a flat list of chosen models. getList splits the apps into a chosen section and an
 * unchosen section under header entries. In edit mode each tap toggles an id in workBenchs and
 * rebuilds the list. Saving replaces the map entry for the current type, rebuilds custMenus and
 * sends it through UserPersenter; both preferences are written only after that call succeeds.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.adapter.WorkbenchMultiItemAdapter;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.model.MultiItem;
import cn.com.selvodex.work.dygapp.model.WorkbenchModel;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.CommonMethod;
import cn.com.selvodex.work.dygapp.utils.Logger;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelfServiceActivity extends BaseActivity {
    private WorkbenchMultiItemAdapter adapter;
    private List<WorkbenchModel> selfServiceList;
    /**
     * Chosen app ids per type, loaded from the custom_workbench preference; only the entry for the
     * current type is read or replaced here.
     */
    private Map<String,List<String>> workBenchMap;
    /**
     * Ids chosen for the current type; stays null until getList runs over a non-empty list.
     */
    private List<String> workBenchs;
    /**
     * Starts true, so the screen opens in edit mode, where taps toggle selection instead of
     * opening the app.
     */
    private boolean isEdit=true;
    /**
     * Snapshot of workBenchs taken at load or at the last done press; the back button compares
     * against it to detect unsaved changes.
     */
    private List<String> oldWorkBenchs;
    /**
     * Chosen models across all types, loaded from custom_workbench_info; setCustMenus replaces
     * only the models of the current type.
     */
    private List<WorkbenchModel> custMenus;
    /**
     * The newType of the first app in the list; every app on this screen is saved under it.
     */
    private String type;
    private UserPersenter userPersenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfservice);
        userPersenter=new UserPersenter(this);
        // getList reads the size of this list, so the extra is expected to be present.
        selfServiceList = (List<WorkbenchModel>) getIntent().getSerializableExtra("list");
        String basePk=getIntent().getStringExtra("basePk");
        TextView title_name= $(R.id.title_name);
        title_name.setText("管理我的应用");
        ImageView title_left = $(R.id.title_left);
        title_left.setImageResource(R.mipmap.icon_return_white);
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two containsAll checks compare the lists as sets and ignore order: old [a,b]
                // and current [b,a] finish directly, while current [b,a,c] shows the save dialog.
                // If either list is null, nothing is compared.
                if(oldWorkBenchs!=null&&workBenchs!=null&&(!oldWorkBenchs.containsAll(workBenchs) || !workBenchs.containsAll(oldWorkBenchs))){
                    showDialog();
                }
                else{
                    ActivityUtils.finishActivity();
                }
            }
        });
        TextView title_right_tv = $(R.id.title_right_tv);
        title_right_tv.setText("完成");
        title_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In view mode this returns to edit mode with the selecting listener; in edit mode
                // it saves and switches to view mode, where taps open the app.
                if (!isEdit) {
                    isEdit=true;
                    ((TextView) v).setText("完成");
                    adapter.setOnItemClickListener(customListener);
                }
                else{
                    // Taking the snapshot here means a back press right after done sees no change
                    // and skips the dialog.
                    oldWorkBenchs=new ArrayList<>();
                    if(workBenchs!=null){
                        oldWorkBenchs.addAll(workBenchs);
                    }
                    // The type is null when the list passed in was empty or its first model has
                    // no type. In that case nothing is stored.
                    if(type!=null){
                        workBenchMap.put(type,workBenchs);
                        //设置自定义菜单
                        setCustMenus();
                    }
                    adapter.setOnItemClickListener(openUrlListener);
                    isEdit=false;
                    ((TextView) v).setText("编辑");
                }
                // Both branches hand the new mode and the current selection to the adapter and
                // redraw.
                adapter.setIsEdit(isEdit,workBenchs);
                adapter.notifyDataSetChanged();
            }
        });
        initListView();
    }
    private void initListView(){
        //从本地取自己定义的工作台
        String info = (String) sharedPreUtil.getParam("custom_workbench", "");
        Gson gson = new Gson();
        workBenchMap = gson.fromJson(info, new TypeToken<Map<String,List<String>>>() {}.getType());
        if(workBenchMap==null){
            workBenchMap=new HashMap<>();
        }
        String infoMenus = (String) sharedPreUtil.getParam("custom_workbench_info", "");
        custMenus = gson.fromJson(infoMenus, new TypeToken<List<WorkbenchModel>>() {}.getType());
        if(custMenus==null){
            custMenus=new ArrayList<>();
        }
        RecyclerView selfservice_rv= $(R.id.selfservice_rv);
        selfservice_rv.setLayoutManager(new GridLayoutManager(this, 5));
        selfservice_rv.setItemAnimator(new DefaultItemAnimator());
        // getList must run before setIsEdit below, because it is what sets workBenchs and type.
        List<MultiItem<Map<String, Object>>> list = getList();
        adapter = new WorkbenchMultiItemAdapter(list);
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // Each entry's getSpanSize gives how many of the five grid columns it fills.
                return ((MultiItem) adapter.getData().get(position)).getSpanSize();
            }
        });
        adapter.setOnItemClickListener(customListener);
        adapter.setIsEdit(isEdit,workBenchs);
        selfservice_rv.setAdapter(adapter);
    }
    /**
     * Builds a type1 header and the chosen apps in selfServiceList order, then a type2 header and
     * the unchosen apps if any exist. Example: apps A,B,C with B chosen give [type1, B, type2, A,
     * C]; with all chosen, no type2 header is added.
     */
    private List<MultiItem<Map<String,Object>>> getList() {
        List<MultiItem<Map<String,Object>>> list = new ArrayList<>();
        List<MultiItem<Map<String,Object>>> list2 = new ArrayList<>();
        Map<String,Object> maps=new HashMap<>();
        maps.put("type","type1");
        list.add(new MultiItem(3, 5,maps));
        for(int i=0;i<selfServiceList.size();i++){
            // This runs only on the first pass of the first call, so type and the chosen ids come
            // from the first app alone; later rebuilds keep the live workBenchs.
            if(workBenchs==null){//取已选的工作台对象
                type=selfServiceList.get(i).getNewType();
                //根据类型取已选的工作台
                workBenchs = workBenchMap.get(type);
                if(workBenchs==null){
                    workBenchs=new ArrayList<>();
                }
                // Resets the unsaved-changes baseline to what was loaded from storage.
                oldWorkBenchs=new ArrayList<>();
                oldWorkBenchs.addAll(workBenchs);
            }
            Map<String,Object> maps1=new HashMap<>();
            maps1.put("model",selfServiceList.get(i));
            if(workBenchs.contains(selfServiceList.get(i).getId())){
                list.add(new MultiItem(2, 1,maps1));
            }
            else{
                list2.add(new MultiItem(2, 1,maps1));
            }
        }
        Map<String,Object> maps2=new HashMap<>();
        if(list2.size()!=0){
            maps2.put("type","type2");
            list.add(new MultiItem(3, 5,maps2));
        }
        list.addAll(list2);
        return list;
    }
    /**
     * View-mode listener: opens the tapped app's menu_url in WebViewActivity, with the login token
     * added through CommonMethod.addUrlToken. Header entries have no model and are ignored.
     */
    private BaseQuickAdapter.OnItemClickListener openUrlListener=new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
            Intent intent = new Intent(SelfServiceActivity.this, WebViewActivity.class);
            MultiItem multiItem= (MultiItem) adapter.getData().get(position);
            Map<String,Object> map= (Map<String, Object>) multiItem.getItem();
            WorkbenchModel model= (WorkbenchModel) map.get("model");
            if (model != null) {
                intent.putExtra("url",
                        CommonMethod.addUrlToken(model.getMenu_url(), MyApplicationLike.getLoginInfo().getToken()));
                intent.putExtra("title", model.getMenu_name());
                startActivity(intent);
            }
        }
    };
    /**
     * Edit-mode listener: toggles the tapped app's id in workBenchs, removing a chosen id or
     * appending an unchosen one at the end, so no id is stored twice. Header taps do nothing.
     */
    private BaseQuickAdapter.OnItemClickListener customListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, final int pos) {
            MultiItem multiItem= (MultiItem) adapter.getData().get(pos);
            Map<String,Object> map= (Map<String, Object>) multiItem.getItem();
            WorkbenchModel model= (WorkbenchModel) map.get("model");
            if (model != null) {
                //是否选择
                if(!workBenchs.contains(model.getId())){
                    workBenchs.add(model.getId());
                }
                else{
                    workBenchs.remove(model.getId());
                }
                // Rebuilding moves the tapped app to the other section; getList leaves type and
                // oldWorkBenchs alone here because workBenchs is already set.
                adapter.setNewData(getList());
                SelfServiceActivity.this.adapter.setIsEdit(isEdit,workBenchs);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Shown on back when the selection differs from the baseline. Save stores the choice the same
     * way as done; both buttons then dismiss the dialog and call ActivityUtils.finishActivity.
     */
    private void showDialog(){
       final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_choise_account, null);
        //提示消息
        TextView dialog_choise_title= dialogView.findViewById(R.id.dialog_choise_title);
        dialog_choise_title.setText("是否保存已编辑的内容");
        TextView dialog_choise_submit= dialogView.findViewById(R.id.dialog_choise_submit);
        dialog_choise_submit.setText("保存");
        TextView dialog_choise_cancle= dialogView.findViewById(R.id.dialog_choise_cancle);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        // Outside taps do not dismiss it, so the user answers with one of the two buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        dialog_choise_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with the done button, nothing is stored when the type is null.
                if(type!=null){
                    workBenchMap.put(type,workBenchs);
                    setCustMenus();
                }
                alertDialog.dismiss();
                ActivityUtils.finishActivity();
            }
        });
        dialog_choise_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                ActivityUtils.finishActivity();
            }
        });
        alertDialog.show();
    }

    //设置自定义菜单并保存到本地
    private void setCustMenus() {
        //删除原选择的微应用
        Iterator<WorkbenchModel> iterator=custMenus.iterator();
        // Drops every stored model of the current type before re-adding, so each type's models are
        // replaced as a whole and other types are kept. Example: [X of t1, Y of t2] with type t1
        // and A chosen becomes [Y, A].
        while(iterator.hasNext()){
            WorkbenchModel model=iterator.next();
            // Callers reach this only with a non-null type, which this equals call needs.
            if(type.equals(model.getNewType())){
                iterator.remove();
            }
        }
        // Re-adds in selfServiceList order, not in the order ids were tapped.
        for(WorkbenchModel model:selfServiceList){
            if(workBenchs.contains(model.getId())){
                custMenus.add(model);
            }
        }
        Gson gson = new Gson();
        String json = gson.toJson(custMenus);
        // Preferences are written only in onNext, so a failed request leaves storage unchanged
        // while the in-memory map and list already hold the new choice.
        userPersenter.setCustMenus(custMenus, new OnCallBack<TResult<String>>() {
            @Override
            public void onNext(TResult<String> response) {
                //保存自定义菜单到本地
                sharedPreUtil.setParam("custom_workbench", new Gson().toJson(workBenchMap));
                sharedPreUtil.setParam("custom_workbench_info", new Gson().toJson(custMenus));
            }
            @Override
            public void onError(String msg) {
                // On failure the message is logged and then passed to the activity's onError.
                Logger.e(SelfServiceActivity.class.getName(),msg);
                SelfServiceActivity.this.onError(msg);
            }
        });
    }
}
