/*
 * Client-side handle to the storage service that runs in its own process, shared through one
 * lazily created instance. It gives ServiceStub the service name undeleter.storage, the runner
 * class StorageMainService, a minimum version of 1, and a way to turn an RtBinder into an
 * RtStorageService. Each public call gets the connection through ensureService and forwards to it.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import fennevio.apps.undelete.storage.VolumeInfo;

import tiny.lib.service.ServiceStub;
import tiny.root.runtime.BinderHolder;
import tiny.root.runtime.RtBinder;

/**
 * It's a stub for IPC.
 */
public final class RtStorageServiceStub extends ServiceStub {

    @Override
    public int getServiceVersion(BinderHolder value) {
        // Reads the version from a live connection; a null service throws NullPointerException
        // rather than returning 0.
        return getVersion((StorageService) value);
    }

    @Override
    public BinderHolder asInterface(RtBinder value) {
        return (BinderHolder) asService(value);
    }

    public int getVersion(StorageService service) {
        if (service == null) throw new NullPointerException();
        return service.getVersion();
    }

    protected StorageService asService(RtBinder value) {
        // A null binder, or a null result from the conversion, raises NullPointerException instead
        // of handing null to ServiceStub.
        if (value == null) throw new NullPointerException();
        StorageService result = RtStorageService.Stub.asInterface(value);
        if (result == null) throw new NullPointerException();
        return result;
    }

    @Override
    protected int getMinVersion() {
        return 1;
    }

    @Override
    protected Class<?> getServiceClass() {
        return StorageMainService.class;
    }

    @Override
    protected String getServiceName() {
        // Must equal StorageMainService.getServiceName, which returns the same string.
        return "undeleter.storage";
    }

    public final List<VolumeInfo> getVolumes() {
        // The remote call returns an array, which is converted to a List for callers.
        return ArraysKt.toList(
                ((StorageService) ensureService()).getVolumes());
    }

    public final FileSystemControl openFileSystem(VolumeInfo volume, boolean force, String[] analyzers) {
        // Kotlin-style null checks: a null volume or analyzers array fails here, with the
        // parameter's name in the message, before any IPC takes place.
        Intrinsics.checkParameterIsNotNull(volume, "volume");
        Intrinsics.checkParameterIsNotNull(analyzers, "analyzers");
        return ((StorageService) ensureService()).openFileSystem(volume, force, analyzers);
    }

    public final void quit() {
        try {
            // Sends quit only when a service is already connected or can be fetched; any failure
            // is ignored, so quitting never throws.
            if (isServiceAvailable() || fetchService() != null) {
                ((StorageService) ensureService()).quit();
            }
        } catch (Throwable ignored) {
        }
    }

    public final RemoteStream openStream(String path) {
        Intrinsics.checkParameterIsNotNull(path, "path");
        return ((StorageService) ensureService()).openStream(path);
    }

    public final RemoteRandomAccess openDataSource(String path) {
        Intrinsics.checkParameterIsNotNull(path, "path");
        return ((StorageService) ensureService()).openDataSource(path);
    }

    /**
     * Gives access to the shared {@link RtStorageServiceStub} instance.
     */
    public static final class Companion {
        /**
         * Kotlin property metadata that describes the lazily delegated instance property.
         */
        static final KProperty[] delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "instance", "getInstance()Lfahrbot/apps/undelete/storage/svc/rt/RtStorageServiceStub;"))};

        private Companion() {
        }

        public Companion(DefaultConstructorMarker location) {
            this();
        }

        /** The stub of the storage service instance. */
        public final RtStorageServiceStub getInstance() {
            // The first call builds the stub through StubFactory, and later calls return that same
            // object.
            Lazy lazy = RtStorageServiceStub.getInstance2();
            KProperty property = delegatedProperties[0];
            return (RtStorageServiceStub) lazy.getValue();
        }
    }

    public static final Lazy getInstance2() {
        // LazyKt.lazy with no mode given is synchronized, so concurrent first reads still create a
        // single stub.
        return instance;
    }

    /** The stub of the storage service instance. */
    private static final Lazy instance = LazyKt.lazy((Function0) StubFactory.INSTANCE);

    public static final Companion Companion = new Companion(null);
}
