/*
 * Declares a yes-or-no test on a single value.
 */
package app.util.multimap;

public interface Predicate<T> {

    boolean test(T t);

    @Override
    boolean equals(Object obj);

}
