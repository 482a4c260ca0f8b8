package fennevio.apps.undelete.storage.svc.ipc;

import tiny.root.runtime.BinderHolder;

/**
 * Status queries plus a record deletion call that reports its outcome as a boolean.
 */
public interface DatabaseStatus extends BinderHolder
{
  boolean isOpen();

  boolean deleteRecords(String token, int offset, int count);

  boolean isReadOnly();

  String getPath();
}
