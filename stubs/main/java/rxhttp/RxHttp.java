// Stand-in written for this project: the small part of RxHttp that the app calls.
package rxhttp;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** POST form requests as Observables; RXHTTP_BASE_URL redirects every host to one backend. */
public final class RxHttp {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType OCTET = MediaType.get("application/octet-stream");
    private static volatile String baseUrl;

    private final String url;
    private final Map<String, Object> params = new LinkedHashMap<>();

    private RxHttp(String url) {
        this.url = url;
    }

    public static RxHttp postForm(String url) {
        return new RxHttp(url);
    }

    /** Sets the base URL at run time; null falls back to the RXHTTP_BASE_URL property/env. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    static String baseUrl() {
        String b = baseUrl;
        if (b == null || b.isEmpty()) b = System.getProperty("RXHTTP_BASE_URL");
        if (b == null || b.isEmpty()) b = System.getenv("RXHTTP_BASE_URL");
        return b == null || b.isEmpty() ? null : b.replaceAll("/+$", "");
    }

    public RxHttp add(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public Observable<String> asString() {
        return Observable.fromCallable(this::execute).subscribeOn(Schedulers.io());
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return asString().map(s -> {
            T t = JSON.parseObject(s, type);
            if (t == null) throw new IOException("Empty response from " + url);
            return t;
        });
    }

    public <T> Observable<List<T>> asList(Class<T> type) {
        return asString().map(s -> {
            List<T> list = JSON.parseArray(s, type);
            return list != null ? list : new ArrayList<T>();
        });
    }

    private String execute() throws IOException {
        HttpUrl original = HttpUrl.get(url);
        Request.Builder rb = new Request.Builder().post(body());
        String base = baseUrl();
        if (base == null) {
            rb.url(original);
        } else {
            String query = original.encodedQuery();
            // With a base URL set, the request goes to that backend with the original path and
            // query, and the original host travels in X-Original-Host, with its port only when it
            // is not the scheme's default; RxHttp itself always sends to the URL as given.
            rb.url(base + original.encodedPath() + (query != null ? "?" + query : ""));
            boolean defPort = original.port() == HttpUrl.defaultPort(original.scheme());
            rb.header("X-Original-Host", original.host() + (defPort ? "" : ":" + original.port()));
        }
        try (Response response = CLIENT.newCall(rb.build()).execute()) {
            if (!response.isSuccessful()) {
                // RxHttp reports a failed status with its own HttpStatusCodeException, a subclass
                // of IOException, whereas here it is a plain IOException with the code in the
                // message.
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body() != null ? response.body().string() : "";
        }
    }

    private RequestBody body() {
        boolean multipart = false;
        for (Object v : params.values()) multipart |= v instanceof File;
        if (!multipart) {
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                fb.add(e.getKey(), String.valueOf(e.getValue()));
            }
            return fb.build();
        }
        MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            Object v = e.getValue();
            if (v instanceof File) {
                File f = (File) v;
                mb.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(OCTET, f));
            } else {
                mb.addFormDataPart(e.getKey(), String.valueOf(v));
            }
        }
        return mb.build();
    }
}
