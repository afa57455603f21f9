/*
 * Sends HTTP requests through HttpURLConnection and returns the response body as a single string.
 * The first getUrlResult serializes a map to JSON with fastjson and writes it as the body, with
 * appid and signature headers. The second puts the encoded parameters in the URL query and streams
 * an optional file as a multipart/form-data body, using input2byte to buffer the file in memory.
 * Both join response lines without their terminators and return an empty string when an
 * IOException is caught. Both always disconnect in finally.
 */
package com.example.sjdcert;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP客户端,提供JSON请求与文件上传方法
 **/
public class HttpClient {
    private static final String PREFIX = "--";
    private static final String LINE_END = "\r\n";
    /**
     * 32 lowercase hex characters from a random UUID with its hyphens removed; created once per
     * class load, so every multipart request in the process uses the same boundary.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString().toLowerCase().replaceAll("-", "");

    /**
     * Writes the JSON form of parms as the body of a requestMethod request and returns the body of
     * the response; an IOException yields an empty string rather than an exception.
     */
    public static String getUrlResult(String url, String appid, String signature, Map<?, ?> parms, String requestMethod) {
        HttpURLConnection con = null;
        String result = "";

        try {
            URL myurl = new URL(url);

            con = (HttpURLConnection) myurl.openConnection();
            con.setRequestProperty("appid", appid);
            con.setRequestProperty("signature", signature);
            // Both timeouts are in milliseconds, so 100 seconds each.
            con.setConnectTimeout(100000);
            con.setReadTimeout(100000);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("Content-Type", " application/json");
            con.setRequestMethod(requestMethod);
            con.setUseCaches(false);
            con.connect();
            // Body writing starts only after connect(); the stream must be closed before
            // getInputStream() so that the request is complete.
            OutputStream out = con.getOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
            writer.write(JSON.toJSONString(parms));
            writer.flush();
            writer.close();
            out.close();
            // HttpURLConnection throws IOException here for 4xx and 5xx statuses, so error
            // responses end in the catch block and return "".
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
            StringBuffer sb = new StringBuffer();
            String line = null;
            // readLine strips line terminators and nothing is re-added, so a multi-line response
            // comes back as one joined line.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            result = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }

    /**
     * Sends the encoded parameter string as the URL's query and the file, if given, as the only
     * part of a multipart body. Returns an empty string on IOException.
     */
    public static String getUrlResult(String url, Map<String, Object> parms, File file, String requestMethod) {
        HttpURLConnection con = null;
        String result = "";
        DataOutputStream os = null;
        try {
            //请求参数部分
            URL myurl = new URL(parms == null || parms.isEmpty() ? url : url + "?" + buildUrlQuery(parms));
            // The URL already carries the query built by buildUrlQuery when parms is non-empty;
            // null or empty parms leave url unchanged.
            con = (HttpURLConnection) myurl.openConnection();
            // Ten-second timeouts, shorter than those of the JSON variant.
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod(requestMethod);
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            con.connect();
            os = new DataOutputStream(con.getOutputStream());
            // With a null file, only the closing boundary is sent.
            if (file != null) {
                // Goes through the URI to get an equivalent File, and the whole file is then read
                // into memory before anything is written.
                File fileObj = new File(file.toURI());
                byte[] fileByte = input2byte(new FileInputStream(fileObj));
                String fileName = file.getName();
                StringBuffer temp = new StringBuffer();
                temp.append(PREFIX).append(BOUNDARY).append(LINE_END);
                os.write(temp.toString().getBytes());
                // writeBytes keeps only the low byte of each char, so URL-encoding the name keeps
                // the header ASCII; a space in the file name, for example, is sent as "+".
                os.writeBytes("Content-Disposition: form-data; name=" + "\"" + URLEncoder.encode("file", "utf-8") + "\"" + "; filename=\"" + URLEncoder.encode(fileName, "utf-8") + "\"" + LINE_END);
                // An empty line separates the part headers from the raw file bytes.
                os.writeBytes(LINE_END);
                os.write(fileByte);
                // CRLF after the content, so the closing boundary starts on its own line.
                os.writeBytes(LINE_END);
            }
            // 写入结尾的boundary
            os.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
            // Closing the stream finishes the request body before the response is read.
            os.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            result = sb.toString();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }

    /**
     * Reads the stream in 100-byte chunks until read reports end of stream and returns every byte
     * read; an empty stream gives an empty array. The stream is not closed here, so the caller
     * still owns it.
     */
    public static final byte[] input2byte(InputStream inStream)
            throws IOException {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[100];
        int rc = 0;
        while ((rc = inStream.read(buff, 0, 100)) > 0) {
            swapStream.write(buff, 0, rc);
        }
        return swapStream.toByteArray();
    }

    /**
     * Joins entries in the map's iteration order as key=value pairs separated by "&". For example,
     * {a: "x y", b: null} gives "a=x+y&b".
     */
    private static String buildUrlQuery(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append("&");
                }
                // String.valueOf turns a null key into "null", so a null key (or the literal key
                // "null") puts its value into the query raw and unencoded.
                if (String.valueOf(param.getKey()).equals("null") && !String.valueOf(param.getValue().toString()).equals("null")) {
                    query.append(param.getValue());
                }
                if (!String.valueOf(param.getKey()).equals("null")) {
                    query.append(param.getKey());
                    // A null value writes the key alone, with no "=".
                    if (!String.valueOf(param.getValue()).equals("null")) {
                        query.append("=").append(URLEncoder.encode(param.getValue().toString(), "utf-8"));
                    }
                }
            }
        }
        return query.toString();
    }
}
