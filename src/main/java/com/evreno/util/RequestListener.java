/*
 * Callback contract for HTTP requests: start, success with a result, or failure with a code.
 */
package com.evreno.util;

/**
 * http请求返回自己的回调基类
 * @param <T>
 */
public abstract class RequestListener<T> {
	public static final int jsonError = 1;
	public static final int asyncError = 2;
	public abstract void onStart();
	public abstract void onComplete(T obj);
	public abstract void onFailure(int errorCode);
}
