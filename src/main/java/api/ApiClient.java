/*
 * Holds one lazily built ApiService shared by the whole app, plus a helper that turns Retrofit
 * answers into a two-way callback. An OkHttp interceptor reads AppUtil's token when each request
 * is sent, so login and logout take effect on the next call without rebuilding the client. Answers
 * are delivered on the main looper. There, request sorts them by HTTP status and the server's code
 * field before calling ApiCallback. ApiCallback's default onFail forwards to onError, which may
 * show a toast; subclasses override either one to handle failures themselves.
 */
package api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.ResultEntity;

import account.AppUtil;
import common.AppContext;
import common.ToastHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the server: builds ApiService once and runs calls with answers on the main looper.
 */
public final class ApiClient {
    /**
     * Built once under the class lock in getService and never reset, so the base URL string is
     * read only on first use.
     */
    private static ApiService service;

    private ApiClient() {
    }

    /** The service on the base URL setting (aml_url_api_base), built on first use. */
    public static synchronized ApiService getService() {
        if (service == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        // Read per request rather than at build time, so the header follows
                        // saveUser; with an empty token, no header is sent.
                        String token = AppUtil.getToken();
                        if (!TextUtils.isEmpty(token)) {
                            request = request.newBuilder().header("token", token).build();
                        }
                        return chain.proceed(request);
                    })
                    .build();
            service = new Retrofit.Builder()
                    .baseUrl(AppContext.getString(R.string.aml_url_api_base))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    // The main looper is looked up per answer, so a test's fresh looper is used too.
                    .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r))
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }

    /**
     * Runs the call; code 0 goes to onSuccess, a refusal, an HTTP error or a network failure to onFail.
     */
    public static <T extends ResultEntity> void request(Call<T> call, ApiCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> c, @NonNull Response<T> response) {
                T body = response.body();
                // This branch needs both a 2xx status and a parsed body; a 2xx with no body falls
                // to the HTTP branch with its status code.
                if (response.isSuccessful() && body != null) {
                    // Code 0 means accepted; for example, a body with code 1001 reaches
                    // onFail(1001, msg).
                    if (body.getCode() == 0) {
                        callback.onSuccess(body);
                    } else {
                        callback.onFail(body.getCode(), body.getMsg());
                    }
                } else {
                    // Passes the HTTP status, for example 500 and its reason phrase, which may be
                    // empty.
                    callback.onFail(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<T> c, @NonNull Throwable t) {
                String msg = t.getMessage();
                // -1 marks network failures; an exception without a message gets the generic
                // aml_str_error text.
                callback.onFail(-1, TextUtils.isEmpty(msg) ? AppContext.getString(R.string.aml_str_error) : msg);
            }
        });
    }

    /**
     * Answer of one call; by default a failure shows its message as a toast when errors are shown.
     */
    public abstract static class ApiCallback<T> {
        /**
         * Fixed at construction; when false, onError never shows a toast.
         */
        private final boolean showError;

        /** Errors are shown. */
        public ApiCallback(Activity activity) {
            this(true);
        }

        public ApiCallback(boolean showError) {
            this.showError = showError;
        }

        public abstract void onSuccess(@NonNull T data);

        /** A refusal (server code), an HTTP error (HTTP code) or a network failure (-1). */
        public void onFail(int code, String msg) {
            // The default drops the code; callers that need it, like LoginHelper's, override this
            // method and so also skip the toast.
            onError(msg);
        }

        public void onError(String msg) {
            // Empty messages are never shown, so an HTTP error without a reason phrase stays
            // silent.
            if (showError && !TextUtils.isEmpty(msg)) {
                ToastHelper.show(msg);
            }
        }
    }
}
