/*
 * Sends one file plus text fields to a URL as a multipart/form-data POST on the calling thread,
 * reporting progress per read and the final status through a listener. The body is streamed in
 * chunked mode of 8192-byte chunks, so the file never has to fit in memory and no Content-Length
 * is computed. An I/O failure anywhere, from connecting to reading the reply, ends in a single
 * onFinish with -1 and the exception text.
 */
package com.eltevo.saas.ebuilding;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * 文件上传：multipart/form-data 的 POST，参数在前，文件作为 "file" 字段在后。
 */
public class UploadUtils {

    public interface FileUploadListener {
        /** code 为 HTTP 状态码，连接失败时为 -1 */
        void onFinish(int code, String resp, Map<String, List<String>> headerFields);

        void onProgress(long curLen, double persent);
    }

    /**
     * 同步上传，须在子线程调用
     */
    public static void upload(String url, File file, Map<String, String> params, FileUploadListener listener) {
        // A random UUID is used as the boundary so it is unlikely to occur inside the file or the
        // field values.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setChunkedStreamingMode(8192);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            StringBuilder head = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                        .append(param.getKey()).append("\"\r\n\r\n").append(param.getValue()).append("\r\n");
            }
            // The file part header comes last, so the raw file bytes follow it directly and the
            // closing boundary ends the body.
            head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
                    .append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            out.write(head.toString().getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            long total = file.length();
            long curLen = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                curLen += len;
                // Percent runs 0..100 as bytes sent over file.length(); 16384 of 65536 bytes gives
                // 25.0. A zero total is guarded to report 100 instead of dividing by zero.
                listener.onProgress(curLen, total == 0 ? 100 : curLen * 100.0 / total);
            }
            in.close();
            // The leading CRLF ends the file part, and the trailing "--" marks this as the last
            // boundary.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.flush();
            // getResponseCode completes the request and blocks until the server answers.
            int code = conn.getResponseCode();
            // For status 400 and above getInputStream throws, so the error stream is read instead;
            // it can be null when the server sent no body, hence the check below.
            InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            StringBuilder resp = new StringBuilder();
            if (body != null) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // stream as one token; an empty body has no token and yields empty text.
                Scanner scanner = new Scanner(body, "UTF-8").useDelimiter("\\A");
                resp.append(scanner.hasNext() ? scanner.next() : "");
                body.close();
            }
            listener.onFinish(code, resp.toString(), conn.getHeaderFields());
        } catch (IOException e) {
            e.printStackTrace();
            // The header map is an empty immutable map rather than null, so listeners can iterate
            // it without checking.
            listener.onFinish(-1, e.toString(), Collections.<String, List<String>>emptyMap());
        } finally {
            if (conn != null) {
                // disconnect runs on both the success and the failure path.
                conn.disconnect();
            }
        }
    }
}
