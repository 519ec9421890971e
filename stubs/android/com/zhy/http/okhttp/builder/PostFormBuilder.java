// Stand-in for the OkHttpUtils library (com.zhy.http.okhttp): POST form / multipart request builder.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder {

    private String url;
    private Object tag;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final List<String[]> fileNames = new ArrayList<String[]>();
    private final List<File> files = new ArrayList<File>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostFormBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        fileNames.add(new String[]{name, filename});
        files.add(file);
        return this;
    }

    public PostFormBuilder files(String key, Map<String, File> files) {
        for (Map.Entry<String, File> entry : files.entrySet()) {
            addFile(key, entry.getKey(), entry.getValue());
        }
        return this;
    }

    public RequestCall build() {
        return new RequestCall(url, tag) {
            @Override
            protected Request.Builder makeRequest(String url) {
                // This stub posts the body as it is, so no upload progress is reported; the
                // library wraps it in a counting body that calls the callback's inProgress as
                // bytes are written.
                return new Request.Builder().url(url.trim()).post(body());
            }
        };
    }

    private RequestBody body() {
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            multipart.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        for (int i = 0; i < files.size(); i++) {
            String filename = fileNames.get(i)[1];
            String type = URLConnection.guessContentTypeFromName(filename);
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            multipart.addFormDataPart(fileNames.get(i)[0], filename, RequestBody.create(mediaType, files.get(i)));
        }
        return multipart.build();
    }
}
