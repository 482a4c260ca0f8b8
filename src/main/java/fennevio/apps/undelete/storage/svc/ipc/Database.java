/*
 * Declares the two database calls, query and close, that the stub and the proxy both implement.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import tiny.root.runtime.BinderHolder;

public interface Database extends BinderHolder
{
  RtValues rawQuery(String query, String[] args);

  void close();
}
