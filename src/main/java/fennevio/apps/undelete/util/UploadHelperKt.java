package fennevio.apps.undelete.util;

import c.s;
import c.e.a.b_2;
import c.e.b.l;
import tiny.lib.log.Log2;
import tiny.lib.sync.DropboxManager;

import java.io.InputStream;

public final class UploadHelperKt {
    /**
     * Builds a StreamSyncRequest, lets block configure it, then uploads through DropboxManager to
     * path. The stream is taken once, before the upload starts.
     */
    public static final void upload(DropboxManager $receiver, String path, b_2<? super StreamSyncRequest, s> block) {
        l.b($receiver, "$receiver");
        l.b(path, "path");
        l.b(block, "block");
        final StreamSyncRequest request = new StreamSyncRequest();
        block.a(request);
        // The supplier runs exactly once here, and a null stream is passed on as it is.
        final InputStream input = (InputStream) request.getStreamSupplier().f_();
        try {
            $receiver.uploadStream(input, ((Number) request.getLengthSupplier().f_()).longValue(), path,
                    (DropboxManager.UploadListener) new DropboxManager.UploadListener() {

                @Override
                public void onStart(String cmdId)
                {
                    request.getOnFinish().f_();
                }

                @Override
                public void onPrepare(String cmdId)
                {
                }

                @Override
                public void onError(String cmdId, int error)
                {
                    request.getOnProgress().a(Integer.valueOf(error));

                    // A failure to close is logged and not rethrown, so the listener callback
                    // still returns normally.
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
                    request.getOnError().f_();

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
            // If uploadStream throws, -13 goes through onProgress and the stream is closed. Close
            // failures are only logged.
            request.getOnProgress().a(Integer.valueOf(-13));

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
