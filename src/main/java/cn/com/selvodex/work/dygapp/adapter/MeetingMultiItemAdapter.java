/*
 * Binds a list of workbench entries in two view types. Type 1 shows the string under "title". Type
 * 2 shows a WorkbenchModel stored under "model" and loads its icon with Glide from PubConst's base
 * URL plus the model's icon path. In type 2 the checkbox is shown when isEdit is true and is
 * ticked when workBenchs contains the entry's menu name.
 */
package cn.com.selvodex.work.dygapp.adapter;

import android.widget.ImageView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.model.MultiItem;
import cn.com.selvodex.work.dygapp.model.WorkbenchModel;
import cn.com.selvodex.work.dygapp.utils.PubConst;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 类描述：工作台多列表适配器
 */
public class MeetingMultiItemAdapter extends BaseMultiItemQuickAdapter<MultiItem<Map<String, Object>>, BaseViewHolder> {
    private boolean isEdit = false;
    private List<MultiItem<Map<String, Object>>> data;
    //存放选中的菜单名
    private List<String> workBenchs;

    public MeetingMultiItemAdapter(List<MultiItem<Map<String, Object>>> data) {
        super(data);
        this.data = data;
        // Each MultiItem's type must be 1 or 2 to match a registered layout.
        addItemType(1, R.layout.item_workbench_title);
        addItemType(2, R.layout.item_workbench_content);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItem<Map<String, Object>> item) {
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.item_workbench_title, item.getItem().get("title").toString());
                break;
            case 2:
                // Type 2 items must carry a WorkbenchModel under "model"; data is dereferenced
                // without a null check.
                WorkbenchModel data = (WorkbenchModel) item.getItem().get("model");
                String menu_name = data.getMenu_name();

                //置item的文本内容和图片
                helper.setText(R.id.item_workbench_name,menu_name);
                // A missing or failed icon shows img_default; a half-size thumbnail loads first,
                // and the loaded result is cached on disk.
                Glide.with(mContext)
                        .load(PubConst.getBaseUrl()+data.getMenu_icon())
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .thumbnail(0.5f)
                        .placeholder(R.mipmap.img_default)
                        .priority(Priority.LOW)
                        .error(R.mipmap.img_default)
                        .fallback(R.mipmap.img_default)
                        .dontAnimate()
                        .into((ImageView)helper.getView(R.id.item_workbench_img));

                helper.setVisible(R.id.item_workbench_cb,isEdit);
                // The checked state is set in both branches so a recycled row never keeps an
                // earlier tick.
                if(workBenchs!=null && workBenchs.contains(menu_name)){
                    helper.setChecked(R.id.item_workbench_cb,true);
                }else {
                    helper.setChecked(R.id.item_workbench_cb,false);
                }

                break;
        }
    }
}
