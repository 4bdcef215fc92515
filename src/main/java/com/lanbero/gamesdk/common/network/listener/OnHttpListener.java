package com.lanbero.gamesdk.common.network.listener;

/**
 * A request's result, on the main thread; T is the type the answer's JSON is read into.
 */
public interface OnHttpListener<T> {
    void onSucceed(T result);

    void onFail(Exception e);
}
