/*
 * Groups the lifecycle hooks, logging and toast calls a screen implements, and adds click handling
 * through View.OnClickListener.
 */
package com.branoro.aircondition.obm.newversion.action;

import android.view.View;

public interface IBaseAction extends View.OnClickListener {

	void loadData();

	void initView();

	void initBar();

	void refresh();

	void printLog(String msg);

	void printLog(String tag, String msg);

	void showToast(String text);

	void showToast(int resId);

	void postShowToast(String text);

	void postShowToast(int resId);
}
