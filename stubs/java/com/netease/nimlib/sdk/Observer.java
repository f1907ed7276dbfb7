// Stand-in for the NetEase IM SDK (com.netease.nimlib): no IM server here; written for this project from its callers.
package com.netease.nimlib.sdk;

/** Receives events the SDK pushes (messages, notifications, status). */
public interface Observer<T> {
    void onEvent(T event);
}
