/*
 * Lets a host activity pass key presses to a fragment, which reports whether it consumed them.
 */
package cn.com.selvodex.work.dygapp.fragment;

import android.view.KeyEvent;

public interface FragmentKeyDown {
	
	Boolean onFragmentKeyDown(int keyCode, KeyEvent event);

}
