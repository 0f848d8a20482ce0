/*
 * Runs HTTP requests on background threads and reports each outcome through listener callbacks.
 * Each sendGetOutData call starts a new thread running requestResponse. That method sets headers
 * and sends any body. It streams the reply into the caller's stream or a memory buffer and can
 * check an MD5 header. It then picks a callback from the status code. A cookie taken from
 * Set-Cookie is kept in a static field and sent with every later request from any instance.
 * Callbacks run on the worker thread.
 */
package by.bratetra.catalogue.communication;

import android.util.Log;
import android.webkit.URLUtil;

import by.bratetra.catalogue.objects.models.Download;
import by.bratetra.catalogue.utils.Logger;
import by.bratetra.catalogue.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class Communication {
    public static final String TAG = Communication.class.getCanonicalName();
    public static String KEY_HP_TOKEN  = "USER_AUTH_TOKEN";

    /**
     * Holds the last Set-Cookie value from a successful response; all requests share it and each
     * new one overwrites it.
     */
    private static String cookie_front;

    private static volatile Communication instance;
    /** присутствует защита от многократной инициализации объекта, который создается через метод getInstance()*/
    public static Communication getInstance() {
        // Copying the volatile field into a local means the common, already-created path reads it
        // only once.
        Communication localInstance = instance;
        if (localInstance == null) {
            synchronized (Communication.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new Communication();
                }
            }
        }
        return localInstance;
    }

    public enum HTTP_CMD {
        POST("POST"), GET("GET"), PUT("PUT"), DELETE("DELETE");
        private String represent;

        HTTP_CMD(String represent) {
            this.represent = represent;
        }

        public String toString() {
            return this.represent;
        }

    }

    /**
     * Outcomes: 200 or 201 reach onResponse(String[]) with server time and body, and a Data-Size
     * header reaches onResponse(String). A 202 or a link rejected by skipBadLink reaches
     * onEmptyResponse. Any exception or other status reaches onHTTPConnectionError.
     */
    public interface IResponseListener {
        void onResponse(String msg);
        void onResponse(String responses[]);
        void onEmptyResponse(String responses);
        void onError(String msg);
        void onHTTPConnectionError(String msg);
    }

    // Collection HTTP parameters, it may be empty
    private TreeMap<String, String> headerParam;

    public void sendGetOutData(final HTTP_CMD typeRequest, final String url, final TreeMap<String, String> headerData, final String requestBody, final OutputStream outputStream, final IResponseListener ireponse) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestResponse(typeRequest, url, headerData, requestBody, outputStream, ireponse, false);
            }
        }).start();
    }

    public void sendGetOutData(final HTTP_CMD typeRequest, final String url, final TreeMap<String, String> headerData, final String requestBody, final OutputStream outputStream, final IResponseListener ireponse, final boolean skipBadLink) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestResponse(typeRequest, url, headerData, requestBody, outputStream, ireponse, skipBadLink);
            }
        }).start();
    }

    /**
     * Blocks on network I/O, so it runs off the main thread; it returns nothing and reports only
     * through ireponse.
     */
    private void requestResponse(HTTP_CMD typeRequest, String url, TreeMap<String, String> headerData, String requestBody, OutputStream outputStream, IResponseListener ireponse, boolean skipBadLink) {
        Logger.d(TAG, url);
        int responseCode;
        if (skipBadLink) {
            // Rejects URLs that are not http/https or that contain a space or double quote, e.g. a
            // URL with a space yields onEmptyResponse("") and no request is made.
            if (!URLUtil.isNetworkUrl(url) || url.contains(" ") || url.contains("\"")) {
                Logger.e(TAG, url);
                ireponse.onEmptyResponse("");
                return;
            }
        }
        // Slot 0 holds the Server-Time header and slot 1 the decoded body; either stays null when
        // absent.
        String response[] = new String[2];
        Utils.DBG("sendGetOutData url = " + url);
        HttpURLConnection connection = null;
        MessageDigest messageDigest = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(typeRequest.toString());

            connection.setRequestProperty("Content-Type", "application/json");

            Locale locale = Locale.getDefault();
            connection.setRequestProperty("Accept-Language", locale.getLanguage());

            if (headerData != null) {
                for (Map.Entry<String, String> entry : headerData.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // A timeout of zero makes connect and read wait without limit.
            connection.setConnectTimeout(0);
            connection.setReadTimeout(0);
            if (cookie_front != null) {
                connection.setRequestProperty("Cookie", cookie_front);
            }
            // HTTPS connections use the app's own SocketFactory instead of the default TLS
            // factory.
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(new SocketFactory());
            }

            connection.setDoInput(true);
            if (!HTTP_CMD.GET.equals(typeRequest) && !HTTP_CMD.DELETE.equals(typeRequest))
                connection.setDoOutput(true);
            connection.connect();

            // The body is encoded with the platform default charset.
            if (requestBody != null) {
                OutputStream out = connection.getOutputStream();
                out.write(requestBody.getBytes());
                out.flush();
                out.close();
            }

            responseCode = connection.getResponseCode();

            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                case HttpURLConnection.HTTP_ACCEPTED:
                    //Получаем размер контента
                    if (connection.getHeaderField("Data-Size") != null && ireponse != null) {
                        ireponse.onResponse(connection.getHeaderField("Data-Size"));
                        return;
                    }
                    //Получаем время с сервера
                    if (connection.getHeaderField("Server-Time") != null) {
                        response[0] = connection.getHeaderField("Server-Time");
                    }
                    //работаем с кукой
                    if (connection.getHeaderField("Set-Cookie") != null) {
                        cookie_front = connection.getHeaderField("Set-Cookie");
                    }

                    // An X-md5 header turns on hashing of every chunk as it is written.
                    String md5 = connection.getHeaderField("X-md5");
                    if (md5 != null) messageDigest = MessageDigest.getInstance("MD5");

                    InputStream inputStream = connection.getInputStream();
                    if ("gzip".equalsIgnoreCase(connection.getContentEncoding()))
                        inputStream = new GZIPInputStream(inputStream);

                    // Without a caller stream the body is buffered in memory so it can be returned
                    // as text.
                    if (outputStream == null) outputStream = new ByteArrayOutputStream();

                    byte[] b = new byte[1024];
                    for (int size = inputStream.read(b); size != -1; size = inputStream.read(b)) {
                        outputStream.write(b, 0, size);
                        if (messageDigest != null) messageDigest.update(b, 0, size);
                        //Считаем скачанные байты для вывода статистики
                        Download.getInstance().updateDownloadCounter(size);
                    }
                    // A digest mismatch is thrown as a plain Exception, so it is reported like a
                    // network failure; bytes already written to a caller's stream stay there.
                    if (messageDigest != null && !checkMD5(messageDigest, md5)) throw new Exception();
                    // Only a ByteArrayOutputStream yields text, so with a caller's file stream
                    // response[1] stays null.
                    if (outputStream instanceof ByteArrayOutputStream)
                        response[1] = ((ByteArrayOutputStream) outputStream).toString("UTF-8");

                    //success
                    break;
                // Any other status, such as 404 or 500, is handled as an error.
                default:
                    throw new Exception();
            }
        } catch (Exception e) {
            onError("", e);

            // The message carries the URL and exception text, e.g. "Server error (url)
            // :java.lang.Exception" for a bad status.
            if (ireponse != null) ireponse.onHTTPConnectionError("Server error (" + url + ") :" + e.toString());
            if (connection != null) {
                connection.disconnect();
            }
            return;

        }

        if (connection != null) {
            connection.disconnect();
        }

        // Callbacks run after disconnect; a 202 passes only the server time, never the body.
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                if (ireponse != null) ireponse.onResponse(response);
                break;
            case HttpURLConnection.HTTP_ACCEPTED:
                if (ireponse != null) ireponse.onEmptyResponse(response[0]);
                break;
        }
    }

    private static void onError(String message, Throwable e) {
        Log.e(TAG, "", e);
        onError(message);
    }

    private static void onError(String message) {
        Log.e(TAG, message);
    }

    /**
     * Formats each digest byte as two lowercase hex digits; masking with 0xff turns byte -1 into
     * "ff" rather than a negative value. The header is lowercased before comparing, so its letter
     * case does not matter.
     */
    private static boolean checkMD5(final MessageDigest messageDigest, final String md5) {
        byte[] bytes = messageDigest.digest();
        StringBuilder sb = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString().equals(md5.toLowerCase());
    }

    /**
     * Lazily creates one map per instance and returns that same map each time, so added entries
     * persist. requestResponse reads only its headerData argument, so this map reaches a request
     * only when passed as that argument.
     */
    public TreeMap<String, String> getDefaultHeadersParam() {
        if (headerParam == null)
            headerParam = new TreeMap<>();
        return headerParam;
    }
}
