/*
 * A binder-held callback that is asked, with a progress value, whether to continue.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import tiny.root.runtime.BinderHolder;

public interface SaveContinuation extends BinderHolder {
    boolean shouldContinue(long progress);
}
