package com.zalnoren.mprm.admin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test double of the admin interfaces: a proxy that records each call and answers by method name.
 */
public class Fake implements InvocationHandler {

    public interface Answer {
        Object answer(Object[] args);
    }

    private final List<Object[]> calls = new ArrayList<Object[]>();
    private final Map<String, Object> answers = new HashMap<String, Object>();

    public <T> T proxy(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, this));
    }

    /**
     * @param value the result of the method, or an Answer computing it from the arguments
     */
    public Fake answer(String method, Object value) {
        answers.put(method, value);
        return this;
    }

    /**
     * @return the arguments of the last call of the method, or null if it was not called
     */
    public Object[] last(String method) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i)[0].equals(method)) {
                return (Object[]) calls.get(i)[1];
            }
        }
        return null;
    }

    public int count(String method) {
        int n = 0;
        for (Object[] call : calls) {
            n += call[0].equals(method) ? 1 : 0;
        }
        return n;
    }

    public Object invoke(Object proxy, Method m, Object[] args) {
        if (m.getDeclaringClass() == Object.class) {
            return m.getName().equals("equals") ? proxy == args[0]
                    : m.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "fake";
        }
        Object[] a = args == null ? new Object[0] : args;
        calls.add(new Object[] {m.getName(), a});
        Object value = answers.get(m.getName());
        if (value instanceof Answer) {
            value = ((Answer) value).answer(a);
        }
        if (value == null && m.getReturnType().isPrimitive()) {
            Class<?> t = m.getReturnType();
            return t == boolean.class ? (Object) false : t == long.class ? (Object) 0L : t == int.class ? (Object) 0 : null;
        }
        return value;
    }
}
