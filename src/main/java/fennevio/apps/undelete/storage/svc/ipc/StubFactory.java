/*
 * Kotlin zero-argument function that RtStorageServiceStub passes to its lazy instance; each invoke
 * builds a new RtStorageServiceStub.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * The storage service factory.
 */
final class StubFactory extends Lambda implements Function0 {
  public static final StubFactory INSTANCE = new StubFactory();

  @Override
  public Object invoke() {
    return create();
  }

  public final RtStorageServiceStub create() {
    return new RtStorageServiceStub();
  }

  StubFactory() {
    super(0);
  }
}
