/*
 * Stand-in for NoHttp's BasicBinary (library served by no registry): a file part of a request,
 * sent by okhttp3 in chunks while its upload listener hears the progress.
 */
package com.yanzhenjie.nohttp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public abstract class BasicBinary extends RequestBody {

    private final String fileName;
    private int what;
    private OnUploadListener uploadListener;

    protected BasicBinary(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setUploadListener(int what, OnUploadListener uploadListener) {
        this.what = what;
        this.uploadListener = uploadListener;
    }

    protected abstract InputStream getInputStream() throws IOException;

    @Override
    public MediaType contentType() {
        String type = URLConnection.guessContentTypeFromName(fileName);
        return MediaType.parse(type == null ? "application/octet-stream" : type);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long length = contentLength();
        long written = 0;
        int lastProgress = 0;
        if (uploadListener != null) {
            uploadListener.onStart(what);
        }
        try (InputStream in = getInputStream()) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                sink.write(buffer, 0, count);
                written += count;
                int progress = length > 0 ? (int) (written * 100 / length) : 100;
                if (uploadListener != null && progress != lastProgress) {
                    lastProgress = progress;
                    uploadListener.onProgress(what, progress);
                }
            }
        } catch (IOException e) {
            if (uploadListener != null) {
                uploadListener.onError(what, e);
            }
            throw e;
        }
        if (uploadListener != null) {
            uploadListener.onFinish(what);
        }
    }
}
