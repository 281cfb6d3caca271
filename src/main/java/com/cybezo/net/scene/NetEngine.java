package com.cybezo.net.scene;

import com.cybezo.api.NetConfig;
import com.cybezo.net.NetworkManager;
import com.cybezo.net.scene.request.NetCall;
import com.cybezo.net.scene.target.GetTarget;
import com.cybezo.net.scene.target.PostTarget;
import com.cybezo.net.scene.target.Target;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends the requests that the Api classes describe. request(params) binds a NetParams to a
 * GetTarget or PostTarget, adds the session's "Auth-Token" header unless the params were built
 * withoutAuth, and returns the call; the call then runs it synchronously (fetchSync), on the
 * engine's executor (enqueue, execute2) or as an Observable (observe).
 * <p>
 * The server URL, the transport and the JSON parser come from the app's NetConfig: requests go
 * through NetUtils and CybezoOkHttpClient, and error answers arrive as NetworkException.
 */
public final class NetEngine {
    private static final String AUTH_TOKEN_HEADER = "Auth-Token";

    private static final Config config = new NetConfig();

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "NetEngine-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private NetEngine() {
    }

    public static <T> NetCall<T> request(NetParams<T> params) {
        Target target = params.isPost() ? new PostTarget() : new GetTarget();
        if (!params.isWithoutAuth()) {
            String token = NetworkManager.getAuthToken();
            if (token != null) {
                target.addHeader(AUTH_TOKEN_HEADER, token);
            }
        }
        // binds the params to the target; the call reads them from there
        target.request(params);
        return new NetCall<>(target);
    }

    public static JSONConvert getJsonConvert() {
        return config.getJsonConvert();
    }

    /**
     * The transport that the targets send through.
     */
    public static RequestConvert getHttpClient() {
        return config.getRequestConvert();
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    /**
     * The base URL of requests that name none.
     */
    static String getServerUrl() {
        return config.getServerUrl();
    }
}
