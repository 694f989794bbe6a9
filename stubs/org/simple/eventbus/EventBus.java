/*
 * Stand-in for the EventBus class of the AndroidEventBus library (org.simple.eventbus), written
 * for this project because no package registry serves that library. It holds only the members the
 * app calls: getDefault(), register(Object), unregister(Object) and post(Object).
 */
package org.simple.eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers posted objects to the @Subscriber methods of registered objects, on the posting
 * thread (the app posts from the main thread).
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
		if (!mSubscribers.contains(subscriber)) {
			mSubscribers.add(subscriber);
		}
	}

	/** Removes the object; later posts no longer reach it. */
	public void unregister(Object subscriber) {
		mSubscribers.remove(subscriber);
	}

	/**
	 * Hands the event to each registered object's one-parameter @Subscriber methods whose
	 * parameter type accepts it.
	 */
	public void post(Object event) {
		for (Object target : new ArrayList<Object>(mSubscribers)) {
			// Only methods declared in the target's own class are found, and any tag or thread
			// mode is ignored; AndroidEventBus also searches superclasses and matches on tag.
			for (Method method : target.getClass().getDeclaredMethods()) {
				if (method.isAnnotationPresent(Subscriber.class) && method.getParameterTypes().length == 1
						&& method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.setAccessible(true);
						method.invoke(target, event);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}
}
