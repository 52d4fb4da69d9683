/*
 * Sends one request per call. It looks up the link's url by the link's number, POSTs the data map
 * as UTF-8 JSON to that url joined with the method, and returns the answer body as text. extParam
 * is not used. Failures surface unchecked: I/O problems as UncheckedIOException, non-2xx answers
 * as IllegalStateException.
 */
package kd.scm.common.isc.util;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Posts data as JSON over HTTP to the url of an isc_database_link plus "/" and the method.
 */
public class IerpIscK3CloudSend implements IIscSend {

    /**
     * A non-2xx answer throws, with the status and the answer's body.
     */
    @Override
    public String doExec(Map<String, Object> data, String method, Object extParam, Map<String, Object> link) {
        // Only the url field is loaded, matched on the number taken from the link map.
        DynamicObject databaseLink = BusinessDataServiceHelper.loadSingle("isc_database_link", "url",
                new QFilter[]{new QFilter("number", "=", link.get("number"))});
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(databaseLink.getString("url") + '/' + method).openConnection();
            connection.setRequestMethod("POST");
            // Output must be enabled before getOutputStream, or HttpURLConnection will not send a
            // body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // Closing the stream finishes the body before the response code is requested.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(JSON.toJSONString(data).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Example: 200 and 201 count as success; 404 and 500 do not.
            boolean ok = status >= 200 && status < 300;
            // An error answer is read from the error stream, which can be null; read turns that
            // into an empty string.
            String body = read(ok ? connection.getInputStream() : connection.getErrorStream());
            if (!ok) {
                throw new IllegalStateException("HTTP " + status + ": " + body);
            }
            return body;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads to the end of the stream and decodes it as UTF-8, whatever charset the answer
     * declares. The stream is closed in every case.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream. The loop also stops on 0, which a blocking
            // read into a non-empty buffer does not return.
            for (int n = stream.read(buffer); n > 0; n = stream.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
