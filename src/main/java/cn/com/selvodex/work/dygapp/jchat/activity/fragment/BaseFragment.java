/*
 * Base fragment that records the screen metrics once the fragment is created, so subclasses can
 * size their views. It keeps the display density, the pixel width and height, a scale factor
 * relative to 720x1280, and an avatar size of 50 dp converted to pixels. The host activity comes
 * from onAttach, which runs before onCreate. onDestroy dismisses the dialog field if it has been
 * set.
 */
package cn.com.selvodex.work.dygapp.jchat.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

/*
 *基类
 */

public class BaseFragment extends Fragment {

    public Activity mActivity;
    private Context mContext;

    // 显示密度
    protected float mDensity;
    protected int mDensityDpi;

    // 缩放比
    protected float mRatio;
    // 分辨率
    protected int mWidth;
    protected int mHeight;

    // 更多 头像的尺寸
    protected int mAvatarSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        // 自适应显示的变量
        DisplayMetrics dm = new DisplayMetrics();
        // getActivity() is non-null here because onCreate follows onAttach.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 密度, 根据屏幕获取的密度, 密度 因子
        mDensity = dm.density;
        mDensityDpi = dm.densityDpi;

        // 分辨率
        mWidth = dm.widthPixels;
        // Width and height feed the ratio below, where the smaller axis wins. For example,
        // 1080x1920 gives min(1.5, 1.5) = 1.5, and 1080x2160 gives min(1.5, 1.6875) = 1.5.
        mHeight = dm.heightPixels;

        // 缩放比, 相对于720P的
        mRatio = Math.min(mWidth / 720.0f, mHeight / 1280.0f);

        // 头像的长度
        mAvatarSize = (int) (50 * mDensity);
    }

    private Dialog dialog;

    @Override
    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }
}
