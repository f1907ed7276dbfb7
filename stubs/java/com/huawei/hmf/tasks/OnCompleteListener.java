// Stand-in for the Huawei push SDK (com.huawei.hms / com.huawei.hmf): no push service here; written for this project from its callers.
package com.huawei.hmf.tasks;

/** Told when a task has finished, successfully or not. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
