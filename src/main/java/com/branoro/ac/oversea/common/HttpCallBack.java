package com.branoro.ac.oversea.common;

import com.branoro.ac.oversea.beans.ResultModel;

/**
 * Answer of a web request: the url (or tag) it was made for, and the parsed envelope.
 */
public interface HttpCallBack {

    void onError(String url, Exception e);

    void onSucceed(String url, ResultModel resultModel);

    void onFailure(String url, ResultModel resultModel);
}
