/*
 * Provides a tab button view. It inflates tab_button into itself, looks up its image, title and
 * count views, and makes a click on the container ask the hosting MainActivity to switch to this
 * button's index. Callers set the index, the title and both icons, then call setSelectedButton to
 * swap the icon and the title color.
 */
package cn.com.selvodex.work.dygapp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.activity.MainActivity;

/**
 * 功能：自定义的选项卡
 */

public class NaviTabButton extends FrameLayout {

    /**
     * 图标
     */
    private ImageView mImageView;
    /**
     * 标题
     */
    private TextView mTitle;
    /**
     * 未选中时的图标
     */
    private Drawable mUnselectImg;
    /**
     * 选中时的图标
     */
    private Drawable mSelectImg;
    /**
     * 选择背景
     */
    private RelativeLayout mSelectBg;
    /**
     * 小圆点
     */
    private TextView mNotify;
    /**
     * 声明Context对象，用来保存Activity的上下文
     */
    private Context context;

    public NaviTabButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NaviTabButton(Context context) {
        this(context, null);
    }

    /**
     * Both shorter constructors delegate here, so init runs exactly once whichever one is used.
     * The context must be a MainActivity, because the click handler casts it to that type.
     */
    public NaviTabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * 选项卡索引
     */
    private int mIndex;
    private TextView mNum;

    /**
     * The index defaults to 0 until this is called, so any button left unset switches to tab 0
     * when clicked.
     */
    public void setmIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    /**
     * 设置图片资源
     */
    public void setmUnselectImg(Drawable mUnselectImg) {
        this.mUnselectImg = mUnselectImg;
    }

    public void setmSelectImg(Drawable mSelectImg) {
        this.mSelectImg = mSelectImg;
    }

    /**
     * 设置中间标题
     */
    public void setmTitle(String mTitle) {
        // mTitle is looked up in init during construction, so this can be called any time after
        // the constructor returns.
        this.mTitle.setText(mTitle);
    }

    private void init() {
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).setFragmentIndicator(mIndex);
            }
        };

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the layout is added as children of this FrameLayout and this
        // view is returned, so the lookups below search those inflated children.
        View view = mInflater
                .inflate(R.layout.tab_button, this, true);

        RelativeLayout tabBtnContainer = view.findViewById(R.id.tab_btn_container);
        mSelectBg = view.findViewById(R.id.btn_bg);
        mImageView = view.findViewById(R.id.btn_image);
        mTitle = view.findViewById(R.id.btn_title);
        mNum = view.findViewById(R.id.btn_num);

        tabBtnContainer.setOnClickListener(clickListener);
    }

    /**
     * 设置字体颜色
     */
    private void setSelectorColor(boolean selected) {
        if (selected) {
            mTitle.setTextColor(getResources().getColor(R.color.textview_bg));
        } else {
            mTitle.setTextColor(getResources().getColor(R.color.color_A1A1A1));
        }
    }

    /**
     * 设置选中状态
     */
    public void setSelectedButton(boolean selected) {
        setSelectorColor(selected);
        // If the matching icon was never set, the drawable is null and the image is cleared.
        if (selected) {
            mImageView.setImageDrawable(mSelectImg);
        } else {
            mImageView.setImageDrawable(mUnselectImg);

        }
    }

    /**
     * This class never changes the count view itself; callers fill it through this getter.
     */
    public TextView getmNum() {
        return mNum;
    }
}
