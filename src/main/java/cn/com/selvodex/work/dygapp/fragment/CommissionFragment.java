/*
 * Hosts the to-do list web page in an AgentWeb view and passes key presses and lifecycle events to
 * it. After the first visible hint, each hint asks the page to reload its list through a
 * JavaScript function. Cookies are cleared before the view is built, and cleared again along with
 * the disk cache on destroy. Payment-scheme links are handed to the system instead of being loaded
 * in the WebView, and the host's title bar is hidden while the to-do list route is open.
 */
package cn.com.selvodex.work.dygapp.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.com.selvodex.work.dygapp.R;
import cn.com.selvodex.work.dygapp.activity.BaseActivity;
import cn.com.selvodex.work.dygapp.activity.MainActivity;
import cn.com.selvodex.work.dygapp.activity.MyApplicationLike;
import cn.com.selvodex.work.dygapp.utils.AndroidInterface;
import cn.com.selvodex.work.dygapp.utils.CommonMethod;
import cn.com.selvodex.work.dygapp.utils.CustomSettings;
import cn.com.selvodex.work.dygapp.utils.Logger;
import cn.com.selvodex.work.dygapp.utils.PubConst;
import cn.com.selvodex.work.dygapp.utils.ToastUtils;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommissionFragment extends Fragment implements FragmentKeyDown {

	private View view;

	private AgentWeb mAgentWeb;

	private SmartRefreshLayout refreshLayout;

	/**
	 * Set on the first visible hint and never cleared, so later hints, including hidden ones, keep
	 * triggering the reload call.
	 */
	private boolean isUIVisible = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_commission, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CookieManager cookieManager = CookieManager.getInstance();
		// Starts without cookies from earlier sessions, then accepts new ones.
		AgentWebConfig.removeAllCookies();
		cookieManager.setAcceptCookie(true);
		initWebView();
	}

	private void initWebView() {
		// setUserVisibleHint runs this only when the view exists and no page was built yet.
		CommonMethod.getLocation(getContext());
		go();
	}

	private void go() {
		CustomSettings customSettings = new CustomSettings(getActivity());
		// Fills web_ll with the WebView, using the default progress indicator, the two clients
		// below and CustomSettings.
		mAgentWeb = AgentWeb.with(this)
				.setAgentWebParent((LinearLayout) view.findViewById(R.id.web_ll), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
				.useDefaultIndicator()
				.setWebChromeClient(mWebChromeClient)
				.setWebViewClient(mWebViewClient)
				.setAgentWebWebSettings(customSettings)
				.createAgentWeb().ready().get();
		CookieManager cookieManager = CookieManager.getInstance();
		// setAcceptThirdPartyCookies exists only from Lollipop, where third-party cookies are
		// otherwise blocked by default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.setAcceptThirdPartyCookies(mAgentWeb.getWebCreator().getWebView(), true);
		}
		// Chooses a test or production host through PubConst, then appends the to-do list route
		// and the login token.
		String commissionUrl = PubConst.getEnvironment("http://mhtest.portal.example:7040", "https://m.portal.example") + "/nc/#/todoUnion/list";
		String url = CommonMethod.addUrlToken(commissionUrl, MyApplicationLike.getLoginInfo().getToken());
		mAgentWeb.getUrlLoader().loadUrl(url);
		// Exposes an AndroidInterface to page scripts under the name android.
		mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new AndroidInterface(mAgentWeb, getActivity()));
	}

	protected WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onPermissionRequest(PermissionRequest request) {
			// A null resource array is treated as empty.
			List<String> permissionList = request.getResources() != null ? Arrays.asList(request.getResources()) : new ArrayList<String>();
			// If the system audio permission is missing, a system request is started, but the web
			// request is granted right away without waiting for the answer.
			if (permissionList.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
				// 检测Android是否具有录音权限
				if (!CommonMethod.checkPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
					((BaseActivity) getContext()).requestPermission(Manifest.permission.RECORD_AUDIO);
				}
				request.grant(request.getResources());
			} else {
				// All other resources get the default handling.
				super.onPermissionRequest(request);
			}
		}
	};

	protected WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.d("CommissionFragment", url);
			// The route with the token added is matched as a substring: the host's title bar hides
			// on the to-do list and shows everywhere else.
			String commissionUrl = CommonMethod.addUrlToken("/nc/#/todoUnion/list", MyApplicationLike.getLoginInfo().getToken());
			if (url.contains(commissionUrl)) {
				((MainActivity) getContext()).titleViewGone();
			} else {
				((MainActivity) getContext()).titleViewVisibility();
			}
			// Hands the two payment schemes to whichever app handles them. Returning true keeps
			// the WebView from loading them.
			if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://platformapi/startApp?")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				//未安装对应的支付应用时提示，不崩溃
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					ToastUtils.showToast(getContext(), "未安装对应的支付应用", false);
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				String url = request.getUrl().toString();
				Logger.d("CommissionFragment", url);
				if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://platformapi/startApp?")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					//未安装对应的支付应用时提示，不崩溃
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					ToastUtils.showToast(getContext(), "未安装对应的支付应用", false);
				}
					return true;
				}
			}
			return super.shouldOverrideUrlLoading(webView, request);
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Can be called before onActivityCreated, which then builds the page itself.
		if (isVisibleToUser && !isUIVisible) {
			if (mAgentWeb == null && view != null)
				initWebView();
			isUIVisible = true;
		}
		// quickCallJs calls the named page function. Once the page has been visible and built, it
		// runs on every hint.
		if (isUIVisible && mAgentWeb != null) {
			String js = "window.hybrid.reloadTodoList";
			mAgentWeb.getJsAccessEntrace().quickCallJs(js);
		}
	}

	/**
	 * Gives the host access to the web view. It is null until the page is built.
	 */
	public AgentWeb getmAgentWeb() {
		return mAgentWeb;
	}

	@Override
	public Boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
		// Returns whether AgentWeb consumed the key, so the host can decide whether to handle it
		// itself.
		return mAgentWeb.handleKeyEvent(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (null != mAgentWeb)
			mAgentWeb.getWebLifeCycle().onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != mAgentWeb)
			mAgentWeb.getWebLifeCycle().onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Disk cache and cookies are cleared before the WebView lifecycle is destroyed.
		if (null != mAgentWeb) {
			AgentWebConfig.clearDiskCache(getContext());
			AgentWebConfig.removeAllCookies();
			mAgentWeb.getWebLifeCycle().onDestroy();
		}
	}

}
