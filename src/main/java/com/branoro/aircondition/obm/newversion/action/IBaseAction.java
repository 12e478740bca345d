package com.branoro.aircondition.obm.newversion.action;

import android.view.View;

/**
 * Screen contract; extending View.OnClickListener makes every implementer usable directly as a
 * click listener.
 */
public abstract interface IBaseAction extends View.OnClickListener {

	public abstract void loadData();

	public abstract void initView();

	public abstract void initBar();

	public abstract void refresh();

	public abstract void printLog(String msg);

	public abstract void printLog(String tag, String msg);

	public abstract void showToast(String text);

	public abstract void showToast(int resId);

	public abstract void postShowToast(String text);

	public abstract void postShowToast(int resId);
}
