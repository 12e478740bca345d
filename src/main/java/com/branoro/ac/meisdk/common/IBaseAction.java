package com.branoro.ac.meisdk.common;

import okhttp3.RequestBody;

/**
 * What every screen of the chat module offers: its view/data life cycle, requests to the chat
 * server (through its HttpUtils, answered on its HttpUtils.callBack), toasts and logging.
 */
public interface IBaseAction {

    void initView();

    void loadData();

    void refresh();

    boolean get(String url);

    boolean post(String url, String content);

    boolean post(String url, RequestBody body);

    void showToast(String text);

    void showToast(int textId);

    void postShowToast(String text);

    void postShowToast(int textId);

    void printLog(String text);

    void printLog(String tag, String text);
}
