/*
 * Generic, so each request type hands its own result type to its caller.
 */
package com.geetest.sdk;

/**
 * Result of one GeetestTask: code 1 with the request's result, or 0 with the failure message and
 * a null result.
 */
public interface GeetestCallback<T> {
    void onResult(int code, String message, T result);
}
