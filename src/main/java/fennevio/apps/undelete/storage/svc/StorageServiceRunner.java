package fennevio.apps.undelete.storage.svc;

import android.app.Service;
import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Process;

import tiny.lib.misc.annotation.marker.Generated;
import tiny.lib.misc.annotation.marker.KeepName;
import tiny.lib.log.Log2;
import tiny.lib.service.SystemServiceRunner2;

@KeepName
@Generated
public class StorageServiceRunner extends SystemServiceRunner2
{
    @Override
    protected int getVersion(IInterface p_service)
    {
        return getStatus((IStorageService) p_service);
    }

    protected int getStatus(IStorageService p_service)
    {
        return 1;
    }

    @Override
    protected void onServiceConnected(IInterface p_service)
    {
        exitProcess((IStorageService) p_service);
    }

    protected void exitProcess(IStorageService p_service)
    {
        Process.killProcess(Process.myPid());
    }

    @Override
    protected Service createService(Context p_context, int p_version)
    {
        return new StorageService(p_context, getPackageContext(), 1);
    }

    @Override
    protected String getInterfaceName()
    {
        return findServiceName("user.undeleter", "fennevio.apps.undelete.storage.svc.IStorageService");
    }

    @Override
    public boolean onMain(String[] arg)
    {
        Log2.tag = "Undeleter";
        Log2.setLogLevel(20);
        Log2.i(Log2.tag, "Loading libraries...");
        loadLibrary("ext2_uuid_c");
        loadLibrary("ext2_blkid_c");
        loadLibrary("ext2_e2p_c");
        loadLibrary("ext2_com_err_c");
        loadLibrary("ext2fs_c");
        loadLibrary("diskio");

        return super.onMain(arg);
    }

    @Override
    protected IInterface asInterface(IBinder p_binder)
    {
        return toStorageService(p_binder);
    }

    protected IStorageService toStorageService(IBinder binder)
    {
        return IStorageService.Stub.asInterface(binder);
    }
}
