/*
 * Uploads one stream to a path through DropboxManager. upload lets a block fill a
 * StreamSyncRequest, reads the stream and its length from the suppliers, and forwards the
 * manager's start, error and completion events to the request's callbacks. The stream is closed
 * after an error or completion, and close failures are only logged.
 */
package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import tiny.lib.log.Log2;
import tiny.lib.sync.DropboxManager;

import java.io.InputStream;

public final class UploadHelperKt {
    public static final void upload(DropboxManager $receiver, String path, Function1<? super StreamSyncRequest, Unit> block) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(path, "path");
        Intrinsics.checkParameterIsNotNull(block, "block");
        final StreamSyncRequest request = new StreamSyncRequest();
        block.invoke(request);
        // The supplier runs outside the try, so an exception it throws reaches the caller instead
        // of becoming -13.
        final InputStream input = (InputStream) request.getStreamSupplier().invoke();
        try {
            // The length is read inside the try, so a length supplier that returns null fails the
            // unboxing and is reported as -13.
            $receiver.upload(input, ((Number) request.getLengthSupplier().invoke()).longValue(), path,
                    (DropboxManager.UploadListener) new DropboxManager.UploadListener() {

                @Override
                public void onStart(String cmdId)
                {
                    request.getOnStart().invoke();
                }

                // No request callback matches the prepare step, so it passes silently.
                @Override
                public void onPrepare(String cmdId)
                {
                }

                @Override
                public void onError(String cmdId, int error)
                {
                    request.getOnError().invoke(Integer.valueOf(error));

                    try
                    {
                        InputStream stream = input;
                        if (stream != null)
                            stream.close();
                    } catch (Exception e){
                        Log2.error("safeCall", e, new Object[0]);
                    }
                }

                @Override
                public void onComplete(String cmdId)
                {
                    // Completion calls onFinish with no result object, unlike the Drive helpers,
                    // which deliver a File.
                    request.getOnFinish().invoke();

                    try
                    {
                        InputStream stream = input;
                        if (stream != null)
                            stream.close();
                    } catch (Exception e){
                        Log2.error("safeCall", e, new Object[0]);
                    }
                }
            });
        }
        catch (Exception e) {
            // If upload throws, -13 goes through onError and the stream is closed. Close
            // failures are only logged.
            request.getOnError().invoke(Integer.valueOf(-13));

            if (input != null)
                try
                {
                    input.close();
                } catch (Exception closeError){
                Log2.error("safeCall", closeError, new Object[0]);
            }
        }
    }
}
