// Stand-in for Architectury's EventFactory: an invoker that calls every listener in turn.
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventFactory {
    private EventFactory() {
    }

    public static <T> Event<T> create(Class<T> type) {
        List<T> listeners = new CopyOnWriteArrayList<>();
        T invoker = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(listeners, args);
            }
            for (T listener : listeners) {
                try {
                    // This stub drops each listener's result and runs them all, unlike
                    // Architectury, which stops an EventResult event at an interrupting result and
                    // returns it.
                    method.invoke(listener, args);
                } catch (InvocationTargetException exception) {
                    throw exception.getCause();
                }
            }
            return method.getReturnType() == EventResult.class ? EventResult.pass() : null;
        }));
        return new Event<>() {
            @Override
            public T invoker() {
                return invoker;
            }

            @Override
            public void register(T listener) {
                listeners.add(listener);
            }
        };
    }
}
