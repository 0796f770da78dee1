/*
 * Binds the workbench grid from MultiItem maps in three view types: a section title, a menu cell
 * and a "more" row. The map's "model" entry picks one of three menu cell forms. With no model the
 * cell shows a local image and name. A model with an empty id shows the add-new icon. A full model
 * loads its icon with Glide and, in edit mode, shows a checkbox that is ticked when workBenchs
 * contains its id. setIsEdit changes the mode and the ticked ids but leaves redrawing to the
 * caller.
 */
package cn.com.selvodex.work.dygapp.adapter;

import android.text.TextUtils;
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
public class WorkbenchMultiItemAdapter extends BaseMultiItemQuickAdapter<MultiItem<Map<String, Object>>, BaseViewHolder> {
    private boolean isEdit = false;
    //存放选中的菜单id
    private List<String> workBenchs;

    public WorkbenchMultiItemAdapter(List<MultiItem<Map<String, Object>>> data) {
        super(data);
        addItemType(1, R.layout.item_workbench_title);
        addItemType(2, R.layout.item_workbench_content);
        addItemType(3, R.layout.item_workbench_more);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItem<Map<String, Object>> item) {
        switch (helper.getItemViewType()) {
            case 1:

                // indexOf finds the first equal entry in the adapter's list, and setGone with
                // false hides the divider, so only a title at index 0, such as the WorkActivity
                // title, draws without it.
                if (mData.indexOf(item) == 0) {
                    helper.setGone(R.id.item_workbench_line, false);
                } else {
                    helper.setGone(R.id.item_workbench_line, true);
                }
                helper.setText(R.id.item_workbench_title, item.getItem().get("title").toString());
                break;
            case 2:


                WorkbenchModel data = (WorkbenchModel) item.getItem().get("model");

                // A cell without a model (WorkActivity, LifeActivity) shows its "name" and "image".
                // A model with an empty id becomes the "add new" cell with a local icon and no
                // checkbox.
                if (data == null) {
                    helper.setImageResource(R.id.item_workbench_img, (Integer) item.getItem().get("image"));
                    helper.setText(R.id.item_workbench_name, (String) item.getItem().get("name"));
                } else if (TextUtils.isEmpty(data.getId())) {
                    helper.setImageResource(R.id.item_workbench_img, R.mipmap.icon_addnew);
                    helper.setVisible(R.id.item_workbench_cb, false);
                    helper.setText(R.id.item_workbench_name, data.getMenu_name());
                } else {
                    String id = data.getId();
                    //置item的文本内容和图片
                    helper.setText(R.id.item_workbench_name, data.getMenu_name());
                    Glide.with(mContext)
                            .load(PubConst.getBaseUrl() + data.getMenu_icon())
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .thumbnail(0.5f)
                            .placeholder(R.mipmap.img_default)
                            .priority(Priority.LOW)
                            .error(R.mipmap.img_default)
                            .fallback(R.mipmap.img_default)
                            .dontAnimate()
                            .into((ImageView) helper.getView(R.id.item_workbench_img));

                    // Outside edit mode the checkbox is hidden, but its checked state is still set
                    // below.
                    helper.setVisible(R.id.item_workbench_cb, isEdit);
                    if (workBenchs != null && workBenchs.contains(id)) {
                        helper.setChecked(R.id.item_workbench_cb, true);
                    } else {
                        helper.setChecked(R.id.item_workbench_cb, false);
                    }
                }


                break;
            case 3:
                // "type1" shows only the first more view and "type2" only the second; any other
                // value changes neither, and a missing "type" makes the string switch throw
                // NullPointerException.
                String moreType = (String) item.getItem().get("type");
                switch (moreType) {
                    case "type1":
                        helper.setVisible(R.id.item_more_type1, true);
                        helper.setGone(R.id.item_more_type2, false);
                        break;
                    case "type2":
                        helper.setGone(R.id.item_more_type1, false);
                        helper.setVisible(R.id.item_more_type2, true);
                        break;
                }
                break;
        }
    }

    /**
     * 置是否编辑及选中的菜单id
     */
    public void setIsEdit(boolean isEdit, List<String> ids) {
        // Only stores the values; the adapter must be refreshed, for example with
        // notifyDataSetChanged, before cells show the new mode.
        this.isEdit = isEdit;
        workBenchs = ids;
    }
}
