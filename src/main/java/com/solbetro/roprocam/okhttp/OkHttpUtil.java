/*
 * Uploads a file to a URL as a multipart form and reports how many bytes of the request body have
 * gone out. postFile builds the multipart body, wraps it in ProgressRequestBody and enqueues the
 * call on one shared client. When OkHttp writes the request, the wrapper counts the bytes passing
 * to the socket sink and calls the listener after each write, and then the callback gets the
 * response or the failure.
 */
package com.solbetro.roprocam.okhttp;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class OkHttpUtil {

    /**
     * One client serves all uploads: a connection must open within 10 seconds, while each write or
     * read may wait up to 60.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Posts the file as multipart/form-data (part "file") without blocking; write progress goes to
     * listener and the result to callback, both on OkHttp's thread.
     */
    public static void postFile(String url, ProgressListener listener, Callback callback, File file) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(new ProgressRequestBody(body, listener))
                .build();
        client.newCall(request).enqueue(callback);
    }

    static class ProgressRequestBody extends RequestBody {
        private final RequestBody body;
        private final ProgressListener listener;

        ProgressRequestBody(RequestBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // total is the whole multipart length, part headers and boundaries included, so
            // progress counts those bytes too and not only the file's.
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                // The count lives in the sink made for this call, so a second writeTo, such as a
                // retry, starts again from 0.
                long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (listener != null) {
                        listener.onProgress(written, total, written == total);
                    }
                }
            });
            body.writeTo(counting);
            // The buffered wrapper holds the tail of the body until flushed; without this the last
            // bytes and the done report would not reach the sink.
            counting.flush();
        }
    }
}
