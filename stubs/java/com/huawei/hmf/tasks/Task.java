// Stand-in for the Huawei push SDK (com.huawei.hms / com.huawei.hmf): no push service here; written for this project from its callers.
package com.huawei.hmf.tasks;

/** The outcome of an asynchronous operation. */
public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    /** Why the task failed, or null. */
    public abstract Exception getException();

    /** Calls {@code listener} on the main thread once the task has finished. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
