// Stand-in for the Facebook SDK 3 (a sign-in service is not rebuilt): a graph object is a map
// of properties; an interface's getters read them (getName reads "name").
package com.facebook.model;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public interface GraphObject {

	Map<String, Object> asMap();

	void setProperty(String name, Object value);

	final class Factory {
		@SuppressWarnings("unchecked")
		public static <T extends GraphObject> T create(Class<T> type) {
			final Map<String, Object> map = new HashMap<String, Object>();
			return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					String name = method.getName();
					if (name.equals("asMap")) return map;
					if (name.equals("setProperty")) return map.put((String) args[0], args[1]);
					if (name.startsWith("get") && args == null) return map.get(name.substring(3).toLowerCase());
					if (name.equals("toString")) return "GraphObject" + map;
					if (name.equals("hashCode")) return System.identityHashCode(proxy);
					if (name.equals("equals")) return proxy == args[0];
					throw new UnsupportedOperationException(name);
				}
			});
		}
	}
}
