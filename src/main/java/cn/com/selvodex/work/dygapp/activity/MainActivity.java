/*
 * Hosts the three bottom tabs. All three fragments are added once in onCreate and afterwards are
 * only shown or hidden, so each keeps its state while the user switches. The current tab position
 * in index drives both the title bar and which fragment gets the key event first. Workbench menus
 * are fetched through UserPersenter, grouped by newType and pushed into the first fragment, which
 * is then detached and reattached so it rebuilds. Camera and photo results are forwarded to the
 * web view of the to-do fragment.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.fragment.BaseWorkFragment;
import cn.com.selvodex.work.dygapp.fragment.CommissionFragment;
import cn.com.selvodex.work.dygapp.fragment.FragmentKeyDown;
import cn.com.selvodex.work.dygapp.fragment.MySelfFragment;
import cn.com.selvodex.work.dygapp.model.LogParam;
import cn.com.selvodex.work.dygapp.model.WorkbenchModel;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;
import cn.com.selvodex.work.dygapp.utils.AndroidInterface;
import cn.com.selvodex.work.dygapp.widget.NaviTabButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页：底部选项卡切换工作台、待办、我的
 */
public class MainActivity extends BaseActivity {
    private String[] titles = {"工作台", "待办", "我的"};
    private int[] selectImgs = {R.mipmap.tab_work_s, R.mipmap.tab_todo_s, R.mipmap.tab_me_s};
    private int[] unselectImgs = {R.mipmap.tab_work_n, R.mipmap.tab_todo_n, R.mipmap.tab_me_n};
    /**
     * Filled in onCreate. titles, the two icon arrays, tabs and fragments are parallel arrays
     * indexed by tab position 0 to 2, so they must keep the same length.
     */
    private NaviTabButton[] tabs = new NaviTabButton[3];
    private Fragment[] fragments = {new BaseWorkFragment(), new CommissionFragment(), new MySelfFragment()};
    //当前选项卡
    private int index;
    private UserPersenter userPersenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //已进入主页：重启时不再回到登录页
        LogParam loginInfo = MyApplicationLike.getLoginInfo();
        loginInfo.setIsGoToMain(true);
        MyApplicationLike.saveLoginInfo(loginInfo);
        setContentView(R.layout.activity_main);
        int[] ids = {R.id.tab_work, R.id.tab_todo, R.id.tab_me};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = $(ids[i]);
            tabs[i].setmIndex(i);
            tabs[i].setmTitle(titles[i]);
            tabs[i].setmSelectImg(getResources().getDrawable(selectImgs[i]));
            tabs[i].setmUnselectImg(getResources().getDrawable(unselectImgs[i]));
            // Each fragment is tagged with its position as text, for example "1" for the to-do
            // page.
            transaction.add(R.id.main_framelayout, fragments[i], String.valueOf(i));
        }
        transaction.commit();
        // Runs after the add transaction is committed, so the show/hide transaction is queued
        // behind it and tab 0 starts visible with the other two hidden.
        setFragmentIndicator(0);
        // userPersenter must be set before getMenu runs, because getMenu calls it.
        userPersenter = new UserPersenter(this);
        getMenu(null);
    }

    /**
     * 切换选项卡；工作台有自己的标题栏，其余页显示主页标题栏
     */
    public void setFragmentIndicator(int index) {
        // Stored so that onKeyDown later knows which fragment to ask first.
        this.index = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            tabs[i].setSelectedButton(i == index);
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
        ((TextView) $(R.id.title_name)).setText(titles[index]);
        if (index == 0) {
            titleViewGone();
        } else {
            titleViewVisibility();
        }
    }

    /**
     * 加载菜单（basePk 为空时取全部基地的菜单，工作台按所选基地筛选），按 newType 分组交给工作台
     */
    public void getMenu(String basePk) {
        userPersenter.getWorkMenus(basePk, new OnCallBack<TResult<List<WorkbenchModel>>>() {
            @Override
            public void onNext(TResult<List<WorkbenchModel>> result) {
                // Grouping example: items with newType A, B, A give {A: [first, third], B:
                // [second]}. Order inside a group follows the server list, but the HashMap keeps
                // no order between groups.
                Map<String, List<WorkbenchModel>> map = new HashMap<>();
                for (WorkbenchModel model : result.getData()) {
                    if (!map.containsKey(model.getNewType())) {
                        map.put(model.getNewType(), new ArrayList<WorkbenchModel>());
                    }
                    map.get(model.getNewType()).add(model);
                }
                ((BaseWorkFragment) fragments[0]).setList(map);
                //重新挂上工作台，使其在onResume中按新菜单重建列表
                getSupportFragmentManager().beginTransaction().detach(fragments[0]).attach(fragments[0]).commitAllowingStateLoss();
            }

            @Override
            public void onError(String e) {
                // setList is not called on failure, so the workbench keeps whatever list it had.
                MainActivity.this.onError(e);
            }
        });
    }

    public void titleViewGone() {
        $(R.id.main_title).setVisibility(View.GONE);
    }

    public void titleViewVisibility() {
        $(R.id.main_title).setVisibility(View.VISIBLE);
    }

    /**
     * 待办页（CommissionFragment）的扫码、拍照结果交回待办页
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cast relies on fragments[1] being a CommissionFragment. Every result that reaches
        // this activity is forwarded, whatever its request code.
        AndroidInterface.onActivityResult(((CommissionFragment) fragments[1]).getmAgentWeb(), this, requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //当前页（网页）先处理返回键
        if (fragments[index] instanceof FragmentKeyDown && ((FragmentKeyDown) fragments[index]).onFragmentKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
