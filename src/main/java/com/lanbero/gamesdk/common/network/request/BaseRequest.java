/*
 * Builds and queues a request to the platform server for one API object. A caller sets the API
 * with api() and then calls request(). The address is the configured server plus the API's path,
 * and the API's public fields become the parameters. The configured interceptor may then add
 * parameters and headers, and the subclass's createRequest turns the address and parameters into a
 * GET or POST builder. The built call, the listener's answer type and the retry count go to the
 * configured handler.
 */
package com.lanbero.gamesdk.common.network.request;

import com.lanbero.gamesdk.common.network.EasyConfig;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestInterceptor;
import com.lanbero.gamesdk.common.network.lifecycle.ActivityLifecycle;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.network.model.HttpHeaders;
import com.lanbero.gamesdk.common.network.model.HttpParams;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;

/**
 * A request to the platform server: the address is the server's plus the API's path, the
 * parameters are the API's public fields.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {
    private final ActivityLifecycle lifecycle;
    private IRequestApi api;

    BaseRequest(ActivityLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    @SuppressWarnings("unchecked")
    public R api(IRequestApi api) {
        this.api = api;
        return (R) this;
    }

    abstract Request.Builder createRequest(String url, HttpParams params);

    public <T> void request(OnHttpListener<T> listener) {
        EasyConfig config = EasyConfig.getInstance();
        String server = config.getServer();
        // api() must be called first, or api.getApi() throws a NullPointerException; no separator
        // is added, so a server value and a path such as "anti-addiction/config" are joined
        // exactly as given.
        String url = server + api.getApi();
        HttpParams params = new HttpParams();
        try {
            // getFields also returns inherited public fields, so CheckRealNameApi sends the three
            // fields it inherits from AntiAddictionApi.
            for (Field field : api.getClass().getFields()) {
                params.put(field.getName(), field.get(api));
            }
        } catch (IllegalAccessException e) {
            // A field that can't be read ends the request here: the listener gets the exception
            // and nothing is sent.
            listener.onFail(e);
            return;
        }
        HttpHeaders headers = new HttpHeaders();
        IRequestInterceptor interceptor = config.getInterceptor();
        if (interceptor != null) {
            // The interceptor runs before createRequest, so the parameters and headers it adds
            // reach the built request.
            interceptor.intercept(url, server, params, headers);
        }
        Request.Builder builder = createRequest(url, params).tag(lifecycle);
        headers.forEach(builder::header);
        // the listener's type argument, e.g. HttpData<AntiAddictionData>, is what the answer is read into
        Type type = ((ParameterizedType) listener.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        config.getHandler().enqueue(config.getClient().newCall(builder.build()), type, listener, config.getRetryCount());
    }
}
