/*
 * A Volley POST request that builds a multipart/form-data body by hand from text fields and file
 * paths, and passes the response text to the given listener. getBody writes every text part, then
 * every file part, then the closing delimiter into one reusable buffer. The same boundary, fixed
 * once per instance, is used both in the body and in the Content-Type header.
 */
package app.ads;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class MultipartRequest extends Request<String> {
    /**
     * Form field name mapped to its text value.
     */
    private Map<String, String> textParams = null;
    /**
     * Form field name mapped to the path of the file to upload.
     */
    private Map<String, String> fileParams = null;
    private final Response.Listener<String> listener;

    /**
     * Built from the creation time in milliseconds, so separate instances usually get different
     * boundaries. It must stay unchanged because the body and getBodyContentType both use it.
     */
    private final String boundary = "Volley-" + System.currentTimeMillis();
    private final String lineEnd = "\r\n";
    private final String twoHyphens = "--";

    /**
     * Holds the body being built. getBody writes to it both directly and through a
     * DataOutputStream.
     */
    ByteArrayOutputStream bos = new ByteArrayOutputStream();

    public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        // 30000 ms timeout with one retry. A backoff multiplier of 1.0 keeps the retry's timeout
        // at 30000 ms as well.
        setRetryPolicy(
                new DefaultRetryPolicy(
                        30000,
                        1,
                        1.0F));
        this.listener = listener;
        this.textParams = getTextParams();
        this.fileParams = getFileParams();
    }

    /**
     * Writes "--" + boundary + CRLF, which opens every part.
     */
    private void writeBoundary() throws IOException {
        /*
        To Write the boundary between the different parameters
         */
        bos.write(
                (twoHyphens + boundary + lineEnd).getBytes()
        );
    }

    /**
     * Decodes the response with the charset named in the headers. If that charset is unsupported,
     * it falls back to the platform default.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;

        try {
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }

        // The cache entry comes from the response headers, so Volley caches the response according
        // to them.
        return Response.success(
                text,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        this.listener.onResponse(response);
    }

    public Map<String, String> getTextParams() {
        throw null;
    }

    public Map<String, String> getFileParams() {
        throw null;
    }

    @Override
    public byte[] getBody() {
        // Volley asks again for the body on a retry, so the stream starts empty each time.
        bos.reset();
        try {
            DataOutputStream dos = new DataOutputStream(bos);

            /*
            Populate the Text parameters
             */
            for (String key :
                    textParams.keySet()) {
                writeBoundary();

                // Each text part sends its headers, a blank line, then the value. The value is
                // URL-encoded, so "a b" is sent as "a+b".
                dos.writeBytes("Content-Type: text/plain; charset=UTF-8\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"\r\n");
                dos.writeBytes("Content-Transfer-Encoding: 8bit\r\n\r\n");

                dos.writeBytes(URLEncoder.encode(textParams.get(key), "UTF-8"));
                dos.writeBytes(lineEnd);
            }

            /*
            Populate the File parameters
             */
            for (String key :
                    fileParams.keySet()) {
                writeBoundary();

                File file = new File(fileParams.get(key));

                dos.writeBytes("Content-Type: application/octet-stream\r\n");
                // The file name is URL-encoded in the filename attribute, so spaces become "+".
                dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + URLEncoder.encode(file.getName(), "UTF-8") + "\"\r\n");
                dos.writeBytes("Content-Transfer-Encoding: binary\r\n\r\n");

                // File bytes are copied 4096 at a time straight into bos. This keeps the right
                // order because the DataOutputStream writes through to bos without buffering.
                FileInputStream fis = new FileInputStream(file);
                int count;

                byte buffer[] = new byte[4096];

                while ((count = fis.read(buffer)) != -1) {
                    bos.write(buffer, 0, count);
                }

                fis.close();
                dos.writeBytes(lineEnd);
            }

            // The closing delimiter has the form "--" + boundary + "--". Each part already ends
            // with lineEnd, which serves as the CRLF that starts the delimiter.
            dos.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + lineEnd);

        } catch (IOException e) {
            e.printStackTrace();
            // On any IO error, such as a missing file, it returns null instead of a partial body.
            return null;
        }

        return bos.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        // The boundary must match the one written in getBody, or the server cannot split the
        // parts.
        return "multipart/form-data;boundary=" + boundary;
    }
}
