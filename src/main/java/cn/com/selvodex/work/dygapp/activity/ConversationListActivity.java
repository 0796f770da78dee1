/*
 * Shows the message conversation list by reusing the main layout with its tab bar hidden and
 * placing a ConversationListFragment in main_framelayout. The menu list arrives as JSON in the
 * allMenus intent extra. Gson parses it before it is handed to the fragment.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.jchat.activity.fragment.ConversationListFragment;
import cn.com.selvodex.work.dygapp.model.WorkbenchModel;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ConversationListActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LinearLayout main_tab = $(R.id.main_tab);
        main_tab.setVisibility(View.GONE);
        TextView title_name = $(R.id.title_name);
        title_name.setText("消息");
        ImageView back = $(R.id.title_left);
        back.setImageResource(R.mipmap.icon_return_white);
        back.setOnClickListener(this);
        setFragmentIndicator();
    }

    public void setFragmentIndicator() {
        // Gson returns null for a missing extra, in which case the fragment receives null menus.
        String allMenus = getIntent().getStringExtra("allMenus");
        List<WorkbenchModel> menus = new Gson().fromJson(allMenus, new TypeToken<List<WorkbenchModel>>() {
        }.getType());
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        ConversationListFragment f1 = new ConversationListFragment();
        f1.setAllMenus(menus);
        // The fragment is added under tag "0", shown and committed in a single transaction.
        beginTransaction.add(R.id.main_framelayout, f1, "0");
        beginTransaction.show(f1);
        //提交事务
        beginTransaction.commit();
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()) {
            case R.id.title_left:
                ActivityUtils.finishActivity();
                break;
            default:
                break;
        } 
    }
}
