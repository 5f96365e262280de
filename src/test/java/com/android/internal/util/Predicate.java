// The host's class that Fresco 1.5.0 needs and Robolectric's android-all 15 lacks.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
