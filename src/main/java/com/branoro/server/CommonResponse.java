/*
 * Abstract pair of callbacks: onError gets a string-typed ResponseData, and onComplete gets a
 * ResponseData of T.
 */
package com.branoro.server;

import com.branoro.aircondition.obm.beans.ResponseData;

public abstract  class  CommonResponse<T>{

    public abstract void onError(ResponseData<String> error);

    public abstract  void   onComplete(ResponseData<T> data);
}
