// Stand-in for the monitoring agent's (AppDynamics EUM) OkHttp 3 hooks, which no registry serves.
// The agent's build step put Enter calls before the instrumented OkHttp methods.
package com.appdynamics.eumagent.runtime.networkrequests;

import com.appdynamics.eumagent.runtime.logging.ADLog;

public final class OkHttp3 {
    private OkHttp3() {
    }

    public static final class Request {
        public static final class Builder {
            public static final class build {
                /**
                 * Called with the okhttp3.Request.Builder about to be built.
                 */
                public static void Enter(Object requestBuilder) {
                    ADLog.log(1, "OkHttp request built: %s", requestBuilder);
                }
            }
        }
    }
}
