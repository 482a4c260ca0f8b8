package fennevio.apps.undelete.storage.svc.ipc;

import tiny.root.runtime.BinderHolder;

/**
 * A file on the service's side: whether it exists and can be read, its path, and a copy to a new path with a new
 * owner that reports its outcome as a boolean.
 */
public interface RemoteFileInfo extends BinderHolder
{
  boolean exists();

  boolean copyTo(String newPath, int uid, int gid);

  boolean canRead();

  String getPath();
}
