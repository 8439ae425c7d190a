package cn.qy.wyb.http.retrofit;

import cn.qy.wyb.constant.Constant;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceUtil {

    private static Retrofit retrofit;

    /**
     * A Retrofit service on the base URL of the system property Constant.BASE_URL_KEY (default
     * Constant.BASE_URL), read on each call; Retrofit (and its HTTP client) is built again only
     * when that URL changes. An answer whose code is not the success code reaches onError as an
     * ApiException with the server's message.
     */
    public static synchronized <T> T getServiceInstance(Class<T> service) {
        String baseUrl = System.getProperty(Constant.BASE_URL_KEY, Constant.BASE_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(new CodeCheckConverterFactory(GsonConverterFactory.create()))
                    .build();
        }
        return retrofit.create(service);
    }

    /**
     * One multipart part per file, under the form name key, keeping the file's name.
     */
    public static List<MultipartBody.Part> files2Parts(String key, String[] filePaths) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (String path : filePaths) {
            File file = new File(path);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            RequestBody body = RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file);
            parts.add(MultipartBody.Part.createFormData(key, file.getName(), body));
        }
        return parts;
    }

    /**
     * Gson conversion that throws ApiException(code, message) for a failure code.
     */
    private static class CodeCheckConverterFactory extends Converter.Factory {
        private final GsonConverterFactory gson;

        CodeCheckConverterFactory(GsonConverterFactory gson) {
            this.gson = gson;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            Converter<ResponseBody, ?> delegate = gson.responseBodyConverter(type, annotations, retrofit);
            return (Converter<ResponseBody, Object>) value -> {
                Object body = delegate.convert(value);
                if (body instanceof ApiResponseBody && !((ApiResponseBody) body).isSuccess()) {
                    ApiResponseBody answer = (ApiResponseBody) body;
                    throw new ApiException(answer.getCode(), answer.getMessage());
                }
                return body;
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            return gson.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
        }
    }
}
