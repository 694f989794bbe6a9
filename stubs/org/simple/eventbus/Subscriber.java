/*
 * Stand-in for the Subscriber annotation of the AndroidEventBus library (org.simple.eventbus),
 * written for this project because no package registry serves that library. It holds only what
 * the app uses: a bare @Subscriber on a public method taking one parameter (ContentFragment.doSearch).
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a registered object as a receiver of posted events. The method takes one
 * parameter; it receives every posted object that parameter's type accepts.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
}
