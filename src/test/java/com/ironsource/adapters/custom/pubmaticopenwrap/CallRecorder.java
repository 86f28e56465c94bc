/*
 * Turns any listener interface into a dynamic proxy that appends each call, as text, to a list the
 * tests compare against.
 */
package com.ironsource.adapters.custom.pubmaticopenwrap;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Implements a listener interface by recording each call as "name(args)". */
final class CallRecorder {
    final List<String> calls = new ArrayList<>();

    <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    // Object methods are answered here and not recorded: equals compares identity,
                    // and every other Object method gets the identity hash.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
                    }
                    String joined = args == null ? "" : Arrays.toString(args);
                    // A call with no arguments records just its name; otherwise the bracketed
                    // argument list loses its brackets, so 1002 and "x" give "onInitFailed(1002,
                    // x)".
                    calls.add(method.getName() + (args == null ? "" : "(" + joined.substring(1, joined.length() - 1) + ")"));
                    return null;
                }));
    }
}
