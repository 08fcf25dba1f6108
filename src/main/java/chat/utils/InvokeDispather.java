/*
 * Dynamic proxy that broadcasts each call on the proxy to every registered listener in
 * registration order, starting with the root object given to the constructor. The proxy implements
 * the interfaces the root object's class declares directly, as returned by getInterfaces.
 * Listeners can be added or removed, but the root always stays registered. Each listener's return
 * value is dropped.
 */
package chat.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class InvokeDispather<T> implements InvocationHandler {
	private T proXY;
	private ArrayList<T> listeners = new ArrayList<>();
	private final String tag;
	private final T rootObj;

	public InvokeDispather(T t, String tag) {
		bind(t);
		this.tag = tag;
		listeners.add(t);
		rootObj = t;
	}

	private void bind(T target) {
		@SuppressWarnings("unchecked")
		Class<T> targetClass = (Class<T>) target.getClass();
		proXY = (T) Proxy.newProxyInstance(targetClass.getClassLoader(), targetClass.getInterfaces(), this);
	}

	/**
	 * Duplicates are found with equals, so an equal listener is not added twice.
	 */
	public void addListener(T t) {
		if (!listeners.contains(t)) {
			listeners.add(t);
		}
		Log.d(tag, "addListener--->listener size is :" + listeners.size() +"  t:"+t);
	}

	public boolean removeListener(T t) {
		// The root object cannot be removed and throws IllegalArgumentException; other listeners
		// are removed by equals.
		if (t == rootObj) {
			throw new IllegalArgumentException();
		} else {
			boolean res = listeners.remove(t);
			Log.d(tag, "removeListener--->listener size is :" + listeners.size() +"  t:"+t);
			return res;
		}
	}

	public void clearListener() {
		listeners.clear();
		// The root is added back so the proxy keeps reaching it.
		listeners.add(rootObj);
	}

	public T getProXY() {
		return proXY;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Iterates over a copy, so a listener may add or remove listeners during a call without
		// breaking the loop.
		for (T t : new ArrayList<T>(listeners)) {
			// An exception from one listener ends the loop, so later listeners are not called.
			method.invoke(t, args);
		}
		return null;
	}
}
