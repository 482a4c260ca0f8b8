/*
 * Adapts a SaveContinuation to the SaveListener stub: each onSave call with a block count returns
 * that continuation's shouldContinue answer.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import fennevio.apps.undelete.storage.SaveListener;

public final class BlockListener extends SaveListener.SaveListenerStub {

    final SaveContinuation listener;

    BlockListener(SaveContinuation listener) {
        this.listener = listener;
    }

    @Override
    public boolean onSave(long blocks) {
        return listener.shouldContinue(blocks);
    }
}
