/*
 * Stand-in for the EventBus class of the AndroidEventBus library (org.simple.eventbus), written
 * for this project because no package registry serves that library. It holds only the members the
 * app calls: getDefault(), register(Object), unregister(Object) and post(Object).
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Delivers posted objects to the @Subscriber methods of registered objects, on the main thread.
 */
public class EventBus {

	private static final EventBus DEFAULT = new EventBus();

	/** Registered objects, in registration order; each is held once. */
	private final List<Object> mSubscribers = new ArrayList<Object>();

	public static EventBus getDefault() {
		return DEFAULT;
	}

	/** Adds the object; registering it again changes nothing. */
	public void register(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		synchronized (mSubscribers) {
			if (!contains(subscriber)) {
				mSubscribers.add(subscriber);
			}
		}
	}

	/** Removes the object; later posts no longer reach it. */
	public void unregister(Object subscriber) {
		synchronized (mSubscribers) {
			for (int i = mSubscribers.size() - 1; i >= 0; i--) {
				if (mSubscribers.get(i) == subscriber) {
					mSubscribers.remove(i);
				}
			}
		}
	}

	/**
	 * Hands the event to each registered object's @Subscriber methods whose single parameter type
	 * accepts it. Runs at once when called on the main thread, otherwise is posted to the main
	 * looper; an object unregistered before then is skipped.
	 */
	public void post(final Object event) {
		if (event == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(event);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					deliver(event);
				}
			});
		}
	}

	private boolean contains(Object subscriber) {
		for (Object o : mSubscribers) {
			if (o == subscriber) {
				return true;
			}
		}
		return false;
	}

	private void deliver(Object event) {
		List<Object> targets;
		synchronized (mSubscribers) {
			targets = new ArrayList<Object>(mSubscribers);
		}
		for (Object target : targets) {
			synchronized (mSubscribers) {
				if (!contains(target)) {
					continue;
				}
			}
			for (Method method : subscriberMethods(target.getClass())) {
				if (method.getParameterTypes()[0].isInstance(event)) {
					invoke(method, target, event);
				}
			}
		}
	}

	/**
	 * The one-parameter @Subscriber methods of the class and its superclasses; a method overridden
	 * lower down is taken once.
	 */
	private static List<Method> subscriberMethods(Class<?> type) {
		List<Method> methods = new ArrayList<Method>();
		Set<String> seen = new HashSet<String>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			if (c.getName().startsWith("android.") || c.getName().startsWith("java.")) {
				break;
			}
			for (Method m : c.getDeclaredMethods()) {
				if (m.isAnnotationPresent(Subscriber.class) && m.getParameterTypes().length == 1
						&& seen.add(m.getName() + "(" + m.getParameterTypes()[0].getName() + ")")) {
					methods.add(m);
				}
			}
		}
		return methods;
	}

	private static void invoke(Method method, Object target, Object event) {
		try {
			method.setAccessible(true);
			method.invoke(target, event);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
	}
}
