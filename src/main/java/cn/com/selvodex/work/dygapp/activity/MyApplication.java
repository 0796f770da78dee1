/*
 * Acts as the Tinker application entry point: the constructor names MyApplicationLike as delegate
 * and TinkerLoader as loader, with load verification off and safe mode on.
 */
package cn.com.selvodex.work.dygapp.activity;

import com.tencent.tinker.loader.app.TinkerApplication;

public class MyApplication extends TinkerApplication {
    public MyApplication(){
        super(15,
                "cn.com.selvodex.work.dygapp.activity.MyApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader",
                false,//tinkerLoadVerifyFlag false
                true);//useSafeMode true
    }
}
