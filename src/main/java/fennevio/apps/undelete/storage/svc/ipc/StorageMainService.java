package fennevio.apps.undelete.storage.svc.ipc;

import android.content.Context;

import tiny.lib.log.Log2;
import tiny.lib.service.AbstractRemoteService;
import tiny.lib.service.SystemServiceRunner;
import tiny.root.runtime.BinderHolder;
import tiny.root.runtime.RtBinder;

/**
 * Entry point that runs in the storage process. onMain sets the log tag and level, loads seven
 * native libraries in a fixed order, then hands control to SystemServiceRunner; createService
 * builds a StorageServiceFactory with the package context. It registers under the name
 * undeleter.storage, the same name RtStorageServiceStub uses, and turns binders into services with
 * RtStorageService.Stub.asInterface, throwing on null. getVersion reports 0 when the service is
 * null or the call fails. stopService sends quit and ignores every exception, so neither step can
 * crash the runner.
 */
public final class StorageMainService extends SystemServiceRunner {
    @Override
    public int getVersion(BinderHolder service) {
        return getVersion((StorageService) service);
    }

    @Override
    public BinderHolder asInterface(RtBinder binder) {
        return (BinderHolder) asService(binder);
    }

    @Override
    public void stopService(BinderHolder service) {
        quit((StorageService) service);
    }

    protected int getVersion(StorageService service) {
        try {
            if (service == null) throw new NullPointerException();
            return service.getVersion();
        } catch (Exception ignored) { }
        return 0;
    }

    @Override
    protected AbstractRemoteService createService(Context context, int flags) {
        return (AbstractRemoteService) new StorageServiceFactory(context, getPackageContext(), flags);
    }

    protected StorageService asService(RtBinder value) {
        if (value == null) throw new NullPointerException();
        StorageService result = RtStorageService.Stub.asInterface(value);
        if (result == null) throw new NullPointerException();
        return result;
    }

    protected void quit(StorageService service) {
        try {
            if (service == null) throw new NullPointerException();
            service.quit();
        } catch (Exception ignored) { }
    }

    @Override
    public boolean onMain(String[] args) {
        Log2.tag = "Undeleter";
        Log2.setLevel(Log2.LEVEL_INFO);

        Log2.debug(Log2.tag, "Loading libraries...");

        loadLibrary("ext2_uuid_c");
        loadLibrary("ext2_blkid_c");
        loadLibrary("ext2_e2p_c");
        loadLibrary("ext2_com_err_c");
        loadLibrary("ext2fs_c");
        loadLibrary("diskio");
        loadLibrary("nutils");

        return super.onMain(args);
    }

    @Override
    protected String getServiceName() {
        return "undeleter.storage";
    }
}
