// Stand-in for the NetEase IM SDK (com.netease.nimlib): no IM server here; written for this project from its callers.
package com.netease.nimlib.sdk;

/** A pending call that can be given up. */
public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
