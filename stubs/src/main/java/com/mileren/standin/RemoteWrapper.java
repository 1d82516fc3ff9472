/* Stand-in for the grid platform's smart proxies: answers some calls locally, forwards the rest to the exported service (see README). */
package com.mileren.standin;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import com.mileren.async.AsyncFutureListener;
import com.mileren.async.AsyncResult;
import com.mileren.metadata.index.AddTypeIndexesResult;
import com.mileren.metadata.index.SpaceIndex;
import com.torvelio.core.StubHandler;

import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;

/** A proxy with the service's Uuid; zero-argument calls named in the local answers are answered without a remote call. */
class RemoteWrapper implements InvocationHandler, Serializable {
    private static final long serialVersionUID = 1L;

    private final Object remote;
    private final Uuid uuid;
    private final HashMap<String, Object> local;

    private RemoteWrapper(Object remote, Uuid uuid, Map<String, Object> local) {
        this.remote = remote;
        this.uuid = uuid;
        this.local = new HashMap<>(local);
    }

    static Object create(Object remote, Uuid uuid, Map<String, Object> local, Class<?>... interfaces) {
        Class<?>[] all = new Class<?>[interfaces.length + 1];
        System.arraycopy(interfaces, 0, all, 0, interfaces.length);
        all[interfaces.length] = ReferentUuid.class;
        return Proxy.newProxyInstance(RemoteWrapper.class.getClassLoader(), all, new RemoteWrapper(remote, uuid, local));
    }

    @SuppressWarnings("unchecked")
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        int arity = args == null ? 0 : args.length;
        if (name.equals("equals") && arity == 1)
            return args[0] != null && Proxy.isProxyClass(args[0].getClass())
                    && Proxy.getInvocationHandler(args[0]) instanceof RemoteWrapper
                    && ((RemoteWrapper) Proxy.getInvocationHandler(args[0])).uuid.equals(uuid);
        if (arity == 0) {
            switch (name) {
                case "hashCode":
                    return uuid.hashCode();
                case "toString":
                    return String.valueOf(local.getOrDefault("getName", uuid));
                case "getReferentUuid":
                    return uuid;
                case "getStubHandler":
                    return new StubHandler();
                case "getRemoteJSpace":
                    return remote;
                default:
                    if (local.containsKey(name))
                        return local.get(name);
            }
        }
        if (name.equals("asyncAddIndexes")) {
            AddTypeIndexesResult result = null;
            Exception failure = null;
            try {
                result = (AddTypeIndexesResult) forward("addIndexes", new Class<?>[]{String.class, SpaceIndex[].class},
                        new Object[]{args[0], args[1]});
            } catch (Exception e) {
                failure = e;
            }
            if (args[2] != null)
                ((AsyncFutureListener<AddTypeIndexesResult>) args[2]).onResult(result(result, failure));
            return null;
        }
        return forward(name, method.getParameterTypes(), args);
    }

    private Object forward(String name, Class<?>[] types, Object[] args) throws Throwable {
        try {
            return remote.getClass().getMethod(name, types).invoke(remote, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static <T> AsyncResult<T> result(T value, Exception failure) {
        return new AsyncResult<T>() {
            public T getResult() {
                return value;
            }

            public Exception getException() {
                return failure;
            }
        };
    }
}
