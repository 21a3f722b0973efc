/* Stand-in for com.lzy.okhttputils (see OkHttpUtils): the error for an answer that is not 2xx. */
package com.lzy.okhttputils.exception;

public class OkHttpException extends Exception {

    public OkHttpException(String message) {
        super(message);
    }
}
