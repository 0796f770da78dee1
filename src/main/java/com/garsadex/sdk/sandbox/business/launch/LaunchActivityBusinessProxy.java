/*
 * Intercepts activity launches and, when the launched Intent points at a file that a fixed
 * companion package can open, marks that Intent with whether the file is encrypted. Calling
 * initBusiness installs the hooks. The five startActivity-family hooks go through proxyHost, and
 * execStartActivity goes through hookInstaller on Android 10 and later. Each hook pulls the Intent
 * out of the raw call arguments and passes it to handleLaunchAppEvent. That method checks whether
 * the companion package resolves the Intent. If it does, it opens the file through the content
 * resolver, asks native code about encryption, and writes extras onto the same Intent before the
 * original call continues.
 */
package com.garsadex.sdk.sandbox.business.launch;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.garsadex.sdk.Internal.GarsadexCore;
import com.garsadex.sdk.sandbox.business.file.jni.CryptoFilesManager;
import com.garsadex.sdk.sandbox.common.BusinessProxy;
import com.garsadex.sdk.sandbox.common.utils.SandboxUtils;
import com.garsadex.sdk.sandbox.hook.method.MethodHook;
import com.garsadex.sdk.sandbox.log.SandboxLog;
import com.garsadex.sdk.sandbox.proxy.activity.ProxyHost;
import com.garsadex.sdk.sandbox.proxy.instrumentation.HookInstaller;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Nothing is hooked until initBusiness runs, and every hook defers to isEnabled before acting.
 */
public class LaunchActivityBusinessProxy extends BusinessProxy {
    private static final String TAG = "LaunchActivityBusinessProxy";

    /**
     * When this is null, all five startActivity-family hooks are skipped, but the
     * execStartActivity hook can still be installed.
     */
    private ProxyHost proxyHost;
    private HookInstaller hookInstaller;
    private PackageManager packageManager;
    /**
     * Notified only by the execStartActivity hook, and before the launch proceeds.
     */
    private InvokeListener listener;

    public LaunchActivityBusinessProxy(HookInstaller hookInstaller, ProxyHost proxyHost, PackageManager packageManager, InvokeListener listener) {
        this.proxyHost = proxyHost;
        this.packageManager = packageManager;
        this.hookInstaller = hookInstaller;
        this.listener = listener;
    }

    /**
     * Receives the raw hooked target, method and arguments, so an implementation sees the Intent
     * before any extras are added.
     */
    public interface InvokeListener {
        public void onInvoke(Object target, Method method, Object... args);
    }

    @Override
    public void initBusiness() {
        SandboxLog.info(TAG, "initBusiness");
        hookStartActivity();
        hookStartActivityAsCaller();
        hookStartActivityAsUser();
        hookStartActivityAndWait();
        hookStartActivityWithConfig();
        hookExecStartActivity();
    }

    private void hookExecStartActivity(){
        // Below Android 10 this hook is never installed, so launches are only seen through
        // proxyHost.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            hookInstaller.install(new MethodHook() {

                @Override
                public boolean isEnabled() {
                    return LaunchActivityBusinessProxy.this.isEnabled();
                }

                @Override
                public Object invoke(Object target, Method method, Object... args) {
                    SandboxLog.info(TAG, "android 10 execStartActivity");
                    String methodName = method.getName();
                    if (listener != null) {
                        listener.onInvoke(target, method, args);
                    }

                    if (methodName.equals("execStartActivity")) {
                        // Instrumentation.execStartActivity takes its Intent as the fifth
                        // parameter, so it sits at index 4.
                        Intent intent = (Intent) args[4];
                        handleLaunchAppEvent(intent);
                        SandboxLog.info(TAG, "hook execStartActivity success");
                    }
                    // Forwarding always happens, so the hook can add extras to the Intent but
                    // never blocks the launch.
                    return super.invoke(target, method, args);
                }

                @Override
                public String getMethodName() {
                    return "execStartActivity";
                }
            });
        }
    }

    private void hookStartActivity() {
        if(null == proxyHost) {
            return;
        }
        proxyHost.register(new MethodHook() {


            @Override
            public Object invoke(Object target, Method method, Object... args) {
                // The Intent is changed in place before super.invoke, so the real startActivity
                // call carries the added extras.
                handleStartActivityEvent(args);
                return super.invoke(target, method, args);
            }

            @Override
            public boolean isEnabled() {
                return LaunchActivityBusinessProxy.this.isEnabled();
            }

            @Override
            public String getMethodName() {
                return "startActivity";
            }
        });
    }

    private void hookStartActivityAndWait() {
        if(null == proxyHost) {
            return;
        }
        proxyHost.register(new MethodHook() {

            @Override
            public Object invoke(Object target, Method method, Object... args) {
                handleStartActivityEvent(args);
                return super.invoke(target, method, args);
            }

            @Override
            public boolean isEnabled() {
                return LaunchActivityBusinessProxy.this.isEnabled();
            }

            @Override
            public String getMethodName() {
                return "startActivityAndWait";
            }
        });
    }

    private void hookStartActivityAsCaller() {
        if(null == proxyHost) {
            return;
        }
        proxyHost.register(new MethodHook() {

            @Override
            public Object invoke(Object target, Method method, Object... args) {
                handleStartActivityEvent(args);
                return super.invoke(target, method, args);
            }

            @Override
            public boolean isEnabled() {
                return LaunchActivityBusinessProxy.this.isEnabled();
            }

            @Override
            public String getMethodName() {
                return "startActivityAsCaller";
            }
        });
    }

    private void hookStartActivityAsUser() {
        if(null == proxyHost) {
            return;
        }
        proxyHost.register(new MethodHook() {

            @Override
            public Object invoke(Object target, Method method, Object... args) {
                handleStartActivityEvent(args);
                return super.invoke(target, method, args);
            }

            @Override
            public boolean isEnabled() {
                return LaunchActivityBusinessProxy.this.isEnabled();
            }

            @Override
            public String getMethodName() {
                return "startActivityAsUser";
            }
        });
    }

    private void hookStartActivityWithConfig() {
        if(null == proxyHost) {
            return;
        }
        proxyHost.register(new MethodHook() {


            @Override
            public Object invoke(Object target, Method method, Object... args) {
                handleStartActivityEvent(args);
                return super.invoke(target, method, args);
            }

            @Override
            public boolean isEnabled() {
                return LaunchActivityBusinessProxy.this.isEnabled();
            }

            @Override
            public String getMethodName() {
                return "startActivityWithConfig";
            }
        });
    }

    /**
     * Every hook calls this, so a subclass that overrides it to return false turns off all six
     * hooks at once.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Picks the Intent from the hooked argument array by position and ignores arrays too short to
     * hold it.
     */
    private void handleStartActivityEvent(Object[] args) {
        if (args == null) {
            SandboxLog.error(TAG, "handleStartActivityEvent donothing", "args is null");
            return;
        }
        // the intent argument sits one position later on some platform versions
        if (SandboxUtils.needsShiftedArgs()) {
            if (args.length < 3) {
                SandboxLog.error(TAG, "handleStartActivityEvent donothing","args length is invalid: " + args.length);
                return;
            } else {
                handleLaunchAppEvent((Intent) args[2]);
            }
        }
        else if (args.length < 2) {
            SandboxLog.error(TAG, "handleStartActivityEvent donothing", "args length is invalid: " + args.length);
            return;
        } else {
            handleLaunchAppEvent((Intent) args[1]);
        }
    }

    private void handleLaunchAppEvent(Intent intent) {
        if (intent == null) {
            SandboxLog.error(TAG, "handleLaunchAppEvent do nothing", "intent is null");
            return;
        }
        SandboxLog.info(TAG, "handleLaunchAppEvent called, intent: " + intent);
        if(isFileBrowserIntent(intent)){
            handleFileBrowserIntent(intent);
        }else{
            SandboxLog.info(TAG, "not target file intent, ignored");
        }
    }

    /**
     * Returns true only when the fixed companion package has an activity matching this Intent; any
     * exception yields false.
     */
    private boolean isFileBrowserIntent(Intent browserIntent){
        if(browserIntent == null) {
            return false;
        }

        boolean result = false;
        try {
            PackageManager packageManager = GarsadexCore.getContext().getPackageManager();
            // Works on a copy so that setPackage does not redirect the caller's real launch to the
            // companion package.
            Intent eggshellIntent = new Intent(browserIntent);
            eggshellIntent.setPackage("com.garsadex.atrust");
            ComponentName component = eggshellIntent.resolveActivity(packageManager);
            if(component != null) {
                SandboxLog.info(TAG, "isFileBrowserIntent, need handle");
                result = true;
            }
        }catch (Exception e){
            SandboxLog.error(TAG, "isFileBrowserIntent failed", "exception happens", e);
        }
        return result;
    }

    /**
     * Adds the extras only when a URI is found and the file opens successfully; otherwise the
     * Intent is left as it was and the launch still proceeds.
     */
    private void handleFileBrowserIntent(Intent fileIntent){
        SandboxLog.info(TAG, "handleFileBrowserIntent called");
        boolean isEncrypted;
        Uri uri = fileIntent.getData();
        if (uri == null) {
            try {
                // Share-style Intents carry the file in EXTRA_STREAM rather than in the data
                // field, which is why it serves as the fallback.
                if (fileIntent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                    uri = fileIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                }
            } catch (Exception e) {
                // Reading the extra can throw while the extras bundle is unpacked; the URI is then
                // treated as absent and the method returns below.
                SandboxLog.error(TAG, "error message " + e.toString());
                uri = null;
            }
        }

        if (uri == null) {
            SandboxLog.warn(TAG, "intent getData failed", "intent not contain uri");
            return;
        }

        ParcelFileDescriptor pfd = null;
        try {
            // A URI with no scheme or no path makes getFileName throw, and the catch below then
            // skips all extras.
            String fileName = getFileName(GarsadexCore.getContext(), uri);
            pfd = GarsadexCore.getContext().getContentResolver().openFileDescriptor(uri, "r");
            SandboxLog.info(TAG, "handleFileBrowserIntent fileSize: " + pfd.getStatSize() + ", fileName: " + fileName);
            FileDescriptor fd = pfd.getFileDescriptor();

            // The isolation setting is passed to the native check alongside the descriptor, so the
            // result depends on both the file and this app's mode.
            boolean isIsolateApp = CryptoFilesManager.getInstance().isFileIsolateEnabled();
            SandboxLog.info(TAG, "Current App isFileIsolateEnabled: " + isIsolateApp);
            isEncrypted = CryptoFilesManager.nativeIsRemoteFileEncrypted(fd, isIsolateApp);
            SandboxLog.info(TAG, "file: " + uri.getPath() + " is Encrypted: " + isEncrypted);
            // These four extras are written together only after the native check succeeds, so a
            // receiver sees either all of them or none.
            fileIntent.putExtra("key_com.garsadex.file.encrypted", isEncrypted);
            fileIntent.putExtra("key_com.garsadex.file.intent.version", 1);
            fileIntent.putExtra("key_com.garsadex.file.intent.package.name", GarsadexCore.getPackageName());
            fileIntent.putExtra("key_com.garsadex.file.intent.file.name", fileName);
        } catch (Exception e) {
            SandboxLog.error(TAG, "openFileDescriptor failed", "exception happens", e);
        } finally {
            // Closed on every path, including failure, so the descriptor opened for reading is not
            // kept open after the launch.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    // close failures are ignored
                }
            }
        }

    }

    /**
     * For content URIs, tries the provider's DISPLAY_NAME first, then falls back to the last
     * segment of the URI path.
     */
    private static String getFileName(Context context, Uri uri) {
        String result = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // If the provider lacks that column, getColumnIndex returns -1 and getString
                    // throws; the catch leaves result null, so the path fallback is used.
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // For example, "/storage/docs/report.pdf" becomes "report.pdf", and a path with no
        // separator is returned whole.
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf(File.separator);
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }
}
