/*
 * Hooks the instrumentation's callApplicationOnCreate so that, after the application's onCreate
 * runs, foreground/background tracking starts and its four transitions are forwarded to static
 * native methods. setUp is the entry point and installs the hook only once. Tracking therefore
 * starts only if setUp runs before the hooked call happens. Before the call, on some devices at
 * API level R or above, the Application argument may be replaced by the HookedApplication
 * singleton, at most once per process.
 */
package com.garsadex.sdk.lifecyclemonitor;

import android.app.Application;
import android.os.Build;

import com.garsadex.sdk.sandbox.hook.callback.MethodCallback;
import com.garsadex.sdk.sandbox.proxies.app.InstrumentationHooker;
import com.garsadex.sdk.sandbox.common.utils.ReflectHelper;
import com.garsadex.sdk.utils.SFLogN;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityLifeManager implements Foreground.Listener {
    /**
     * Process-wide one-shot guard. It is set on the first attempt that passes the device and
     * argument checks, even when a later check returns early.
     */
    private static final AtomicBoolean sRevertedOnce = new AtomicBoolean(false);
    /**
     * Holder idiom: the singleton is created on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static final class InstanceHolder {
        public static final ActivityLifeManager INSTANCE = new ActivityLifeManager();
    }

    public static final ActivityLifeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private InstrumentationHooker mHook;
    /**
     * Read and written only inside setUp, which holds the class lock.
     */
    private boolean mSetUp = false;

    private ActivityLifeManager() {}

    private Application getCurrentApplication() {
        // Calls ActivityThread.currentApplication by reflection. A null result or any
        // non-Application result yields null.
        Object currentApplication = ReflectHelper.invokeStaticMethod("android.app.ActivityThread",
                "currentApplication", ReflectHelper.PARAM_TYPE_VOID);
        if (currentApplication instanceof Application) {
            return (Application) currentApplication;
        }

        return null;
    }

    private void hookCallApplicationOnCreate(){
        // If the hooker instance is null, no hook is installed and nothing is logged.
        if(mHook != null){
            mHook.addHook(new MethodCallback(){
                @Override
                public String getMethodName() {
                    return "callApplicationOnCreate";
                }

                @Override
                public Object afterCall(Object param, Method method, Object[] objArgs, Object retValue) {
                    Application application;
                    // Prefers the process's current application and falls back to the first
                    // argument passed to callApplicationOnCreate.
                    application = getCurrentApplication();
                    if (application == null) {
                        SFLogN.info("ActivityLifeManager", "afterCall, getRealApplication is null.");

                        Object obj = objArgs[0];
                        if (obj instanceof Application) {
                            application = (Application)obj;
                        }
                    }

                    if (application != null) {
                        SFLogN.info("ActivityLifeManager", "afterCall, will init Foreground.");
                        // Foreground is started only after onCreate has finished, and this
                        // singleton then receives its transition callbacks.
                        Foreground.init(application);
                        Foreground.get().addListener(ActivityLifeManager.this);
                    } else {
                        SFLogN.info("ActivityLifeManager", "afterCall, hook callApplicationOnCreate compatible error.");
                    }
                    return super.afterCall(param, method, objArgs, retValue);
                }

                @Override
                public Object beforeCall(Object param, Method method, Object... args) {
                    Object obj = args[0];
                    if (obj instanceof Application) {
                        SFLogN.info("ActivityLifeManager", "hook callApplicationOnCreate call");
                        // The args array itself is passed, so revertHookedApplicationIfNeed can
                        // replace args[0] in place.
                        revertHookedApplicationIfNeed(args);
                    } else {
                        SFLogN.info("ActivityLifeManager", "hook callApplicationOnCreate compatible errno");
                    }
                    return super.beforeCall(param, method, args);
                }
            });
        }

    }

    /**
     * 在三星 Android 11 及以上设备上，通过反射获取 HookedApplication 实例替换 args[0]，只执行一次
     *
     * @param args ,args[0]:application
     */
    private void revertHookedApplicationIfNeed(Object... args) {
        // Returns unless both conditions hold. For example, API level 29 or any other manufacturer
        // returns here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || !Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            SFLogN.info("ActivityLifeManager", "revertHookedApplicationIfNeed ignore，not samsung");
            return;
        }

        if (!(args[0] instanceof Application)) {
            SFLogN.warn2("ActivityLifeManager", "can not revertHookedApplication", "args[0] is not application, args[0]: " + args[0]);
            return;
        }

        // compareAndSet flips the flag atomically, so only the first caller gets past this point.
        if (!sRevertedOnce.compareAndSet(false, true)) {
            SFLogN.info("ActivityLifeManager", "revertHookedApplicationIfNeed ignore twice");
            return;
        }

        // The argument is already the HookedApplication class, so there is nothing to replace.
        if (((Application)args[0]).getClass().getName().equals("com.garsadex.classloaderhook.HookedApplication")) {
            SFLogN.info("ActivityLifeManager", "revertHookedApplicationIfNeed Application is HookedApplication");
            return;
        }

        SFLogN.info("ActivityLifeManager", "revertHookedApplicationIfNeed, application: " + args[0]);

        try {
            Object hookedApplication = ReflectHelper.invokeStaticMethod("com.garsadex.classloaderhook.HookedApplication",
                    "getInstance", ReflectHelper.PARAM_TYPE_VOID);
            // A null result leaves the original Application in args[0].
            if (hookedApplication != null) {
                args[0] = hookedApplication;
            }
        } catch (Exception e) {
            SFLogN.warn("ActivityLifeManager", "revertHookedApplicationIfNeed failed.", e);
        }
    }

    public static synchronized void setUp() {
        // static synchronized locks the class, so concurrent setUp calls still install the hook
        // only once.
        if(!getInstance().mSetUp){
            SFLogN.info("ActivityLifeManager", "ActivityLifeManager setUpActivityLifeCallBack");
            getInstance().mHook = InstrumentationHooker.getInstance();
            getInstance().hookCallApplicationOnCreate();
            getInstance().mSetUp = true;
        }
    }

    @Override
    public void onBecameBackground() {
        SFLogN.info("ActivityLifeManager", "onBecameBackground");
        becomeBack();
    }

    @Override
    public void onBecameForeground() {
        SFLogN.info("ActivityLifeManager", "onBecameForeground");
        becomeFront();
    }

    @Override
    public void onDidBecameForeground() {
        SFLogN.info("ActivityLifeManager", "onDidBecameForeground");
        didBecomeFront();
    }

    @Override
    public void onWillBecameBackground() {
        SFLogN.info("ActivityLifeManager", "onWillBecameBackground");
        willBecomeBack();
    }


    /**
     * Native counterparts of the four Foreground transitions, called from the listener methods
     * above.
     */
    public native static void becomeFront();
    public native static void didBecomeFront();
    public native static void willBecomeBack();
    public native static void becomeBack();
}
