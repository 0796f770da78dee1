/*
 * Lets the user type a device code by hand and submit it as a stock count through
 * UserPersenter.stockCount. The submit click checks the field and sends the text. On success it
 * shows the data the server returns and closes the screen. On failure it passes the message to the
 * base activity's onError and leaves the screen open.
 */
package cn.com.selvodex.work.dygapp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.apiservice.OnCallBack;
import cn.com.selvodex.work.dygapp.model.retrofit.TResult;
import cn.com.selvodex.work.dygapp.persenter.UserPersenter;
import cn.com.selvodex.work.dygapp.utils.ActivityUtils;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;

/**
 * 设备盘点：手动输入设备编码
 */
public class InputStockCountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inputstockcount);
        ((TextView) $(R.id.title_name)).setText("设备盘点");
        ImageView back = $(R.id.title_left);
        back.setImageResource(R.mipmap.icon_return_white);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.finishActivity();
            }
        });
        final EditText code = $(R.id.stockcount_code);
        $(R.id.stockcount_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty covers both null and zero-length text, so a blank field never
                // reaches the server. Text made only of spaces still passes.
                if (TextUtils.isEmpty(code.getText())) {
                    ToastUtils.showToast(InputStockCountActivity.this, "请输入设备编码", false);
                    return;
                }
                // A new presenter is created for each submission, and the code is sent exactly as
                // typed, without trimming.
                new UserPersenter(InputStockCountActivity.this).stockCount(code.getText().toString(), new OnCallBack<TResult<String>>() {
                    @Override
                    public void onNext(TResult<String> result) {
                        ToastUtils.showToast(InputStockCountActivity.this, "盘点成功：" + result.getData(), false);
                        ActivityUtils.finishActivity();
                    }

                    @Override
                    public void onError(String message) {
                        // The screen stays open on error so the code can be corrected and sent
                        // again, unlike the scan screen, which closes on a failed count.
                        InputStockCountActivity.this.onError(message);
                    }
                });
            }
        });
    }
}
