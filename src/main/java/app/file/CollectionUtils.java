package app.file;

import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/*
    Null-tolerant helper functions for working with collections, arrays,
    strings, maps and Android sparse arrays.
*/
public class CollectionUtils {

    public static class Triple<A, B, C> {
        public A first;
        public B second;
        public C third;
        public Triple(A first, B second, C third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    // a function taking one argument and returning a single value
    public interface UnaryOperation<R, A> {
        public R apply(A x);
    }

    // a function taking two arguments and returning a single value
    public interface BinaryOperation<R, A, B> {
        public R apply(A x, B y);
    }

    // A predicate is a test given some input. If we pass an argument to
    // the test and it returns true then the predicate succeeds,
    // otherwise it fails returning false.
    public static abstract class Predicate<A> implements UnaryOperation<Boolean, A> {
        public Boolean apply(A x) {
            return test(x);
        }
        public abstract boolean test(A x);
    }

    // A predicate can also operate on two elements from a collection to test
    // if some relation is true. For example, it may test whether two elements
    // are equal, or whether one number is greater than another.
    public static abstract class PairPredicate<E> implements BinaryOperation<Boolean, E, E> {
        public Boolean apply(E x, E y) {
            return test(x, y);
        }
        public abstract boolean test(E x, E y);
    }


    /*
        Sums an array of longs to produce a long.
    */
    public static long sumLongArray(Long[] values) {
        long s = 0L;
        for (Long n : values) {
            // A null array or a null element throws NullPointerException on unboxing.
            s += n;
        }
        return s;
    }

    /*
        Converts a list of integers into a list of longs.
    */
    public static List<Long> toLongs(List<Integer> ints) {
        List<Long> xs = null;
        if (ints != null) {
            xs = new ArrayList<Long>();
            for (int n : ints) {
                xs.add(Long.valueOf(n));
            }
        }
        return xs;
    }

    /*
        Converts a list of longs into a list of integers. The integers will
        truncate the values of the longs.
    */
    public static List<Integer> toIntegers(List<Long> longs) {
        List<Integer> ints = null;
        if (longs != null) {
            ints = new ArrayList<Integer>();
            for (long n : longs) {
                // The cast keeps the low 32 bits, so 4294967297L (2^32 + 1) becomes 1.
                ints.add(Integer.valueOf((int)n));
            }
        }
        return ints;
    }


    /*
        Sums a list of integers into a single integer value.
    */
    public static int sumInts(List<Integer> integers) {
        int n = 0;
        for (int x : integers) {
            // Overflow wraps, so Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE. A null list or
            // a null element throws NullPointerException.
            n += x;
        }
        return n;
    }


    /*
        Sums an array of integers into a single integer value.
    */
    public static int sumIntArray(Integer[] integers) {
        int n = 0;
        for (Integer x : integers) {
            n += x.intValue();
        }
        return n;
    }


    /*
        Converts the list of integers into an array.
    */
    public static int[] toIntArray(List<Integer> integers) {
        // sizeOf treats null as 0, so a null list gives an empty array without calling get. A null
        // element throws on unboxing.
        int[] a = new int[sizeOf(integers)];
        for (int i = 0; i < a.length; i++) {
            a[i] = integers.get(i).intValue();
        }
        return a;
    }


    /*
        Converts an array of objects into a list.
    */
    public static <T> List<T> toList(T[] xs) {
        List<T> zs = new ArrayList<T>();
        if (!isEmptyArray(xs)) {
            for (T x : xs) {
                zs.add(x);
            }
        }
        return zs;
    }


    /*
        Converts the array of integers into a list of integers.
    */
    public static List<Integer> toList(int[] xs) {
        List<Integer> zs = new ArrayList<Integer>();
        if (!isEmptyInts(xs)) {
            for (int x : xs) {
                zs.add(x);
            }
        }
        return zs;
    }


    /*
        Converts the array of longs into a list of longs.
    */
    public static List<Long> toList(long[] xs) {
        List<Long> zs = new ArrayList<Long>();
        if (!isEmptyLongs(xs)) {
            for (long x : xs) {
                zs.add(Long.valueOf(x));
            }
        }
        return zs;
    }


    /*
        Returns an immutable list holding only the given element.
    */
    public static <T> List<T> listOf(T x) {
        return Collections.singletonList(x);
    }


    /*
        Returns the (key, value) pairs of the sparse array in index order.
    */
    public static <E> List<Pair<Integer, E>> toPairs(SparseArray<E> array) {
        List<Pair<Integer, E>> zs = new ArrayList<>();
        if (!isEmpty(array)) {
            for (int i = 0; i < array.size(); i++) {
                // SparseArray keeps its keys ascending, so the pairs come out sorted by key.
                zs.add(Pair.create(Integer.valueOf(array.keyAt(i)), array.valueAt(i)));
            }
        }
        return zs;
    }


    /*
        Returns the (key, value) pairs of the sparse int array in index order.
    */
    public static List<Pair<Integer, Integer>> toPairs(SparseIntArray array) {
        List<Pair<Integer, Integer>> zs = new ArrayList<>();
        if (!isEmpty(array)) {
            for (int i = 0; i < array.size(); i++) {
                zs.add(Pair.create(Integer.valueOf(array.keyAt(i)), Integer.valueOf(array.valueAt(i))));
            }
        }
        return zs;
    }


    /*
        Returns the value stored under key, or null when the array is null or empty.
    */
    public static <E> E getOrNull(int key, SparseArray<E> array) {
        // SparseArray.get returns null for a key that is not present.
        return isEmpty(array) ? null : array.get(key);
    }


    /*
        clamp(n, min, max) returns n unless it is less than min, in which case the
        min bound is returned. If the n value is greater than max, then the
        max bound value is returned.
    */
    public static int clamp(int n, int min, int max) {
        // When min exceeds max the result is always max, so clamp(5, 10, 3) gives 3.
        return Math.min(Math.max(min, n), max);
    }


    /*
        Returns the largest of the values, or Integer.MIN_VALUE when none are given.
    */
    public static int max(int... values) {
        // With no values the result stays Integer.MIN_VALUE.
        int m = Integer.MIN_VALUE;
        for (int x : values) {
            m = Math.max(m, x);
        }
        return m;
    }


    /*
        Returns 0 for a null value, otherwise the value itself.
    */
    public static int intOrZero(Integer n) {
        return n == null ? 0 : n.intValue();
    }


    /*
        Converts a boolean value into an integer value. A value of true becomes 1, otherwise
        0 is returned.
    */
    public static int booleanToInt(boolean b) {
        return b ? 1 : 0;
    }

    /*
        nullToEmpty(str) returns str unless it is null, in which case an empty
        string is returned instead.
    */
    public static String nullToEmpty(String s) {
       return s == null ? "" : s;
    }


    /*
        nullToEmptyInts(ints) returns the ints value if it is not null, otherwise
        it returns an empty integer array.
    */
    public static int[] nullToEmptyInts(int[] ints) {
        return ints == null ? new int[0] : ints;
    }


    /*
        nullToEmptyArray(array) returns the supplied array unless it is null, in which
        case an empty array is returned.
    */
    public static <E> E[] nullToEmptyArray(E[] array) {
        return array == null ? (E[])new Object[] { } : array;
    }


    /*
        Returns at most the first precision characters of the string.
    */
    public static String truncate(int precision, String number) {
        // precision is kept within 0..length. truncate(3, "12345") gives "123", truncate(9, "12")
        // gives "12" and a negative precision gives "". A null string throws.
        return number.substring(0, clamp(precision, 0, lengthOf(number)));
    }


    /*
        Returns the string without its first n characters, or an empty string
        when the string is null or shorter than n.
    */
    public static String drop(int n, String s) {
        if (s != null && n <= lengthOf(s)) {
            // An n equal to the length gives "". A negative n is treated as 0, so the whole string
            // is returned.
            return s.substring(Math.max(0, n));
        }
        return "";
    }


    /*
        Returns true when s starts with prefix. An empty or null prefix
        matches everything.
    */
    public static boolean startsWith(String prefix, String s) {
        if (isEmpty(prefix)) {
            return true;
        }
        if (isEmpty(s)) {
            return false;
        }
        return s.startsWith(prefix);
    }


    /*
        Returns true when list starts with the elements of prefix. An empty
        or null prefix matches everything.
    */
    public static <E> boolean startsWith(List<E> prefix, List<E> list) {
        if (isEmpty(prefix)) {
            return true;
        }
        if (isEmpty(list)) {
            return false;
        }
        // take returns fewer elements when list is shorter than prefix, and the list comparison
        // then fails.
        return equal(prefix, take(sizeOf(prefix), list));
    }


    /*
        lengthOf(str) returns the number of characters in a string, or
        zero if the string is null.
    */
    public static int lengthOf(CharSequence str) {
        return lengthOrZero(str);
    }


    public static int lengthOf(int[] xs) {
        return intArrayLength(xs);
    }


    public static <T> int lengthOf(T[] xs) {
        return arrayLength(xs);
    }


    /*
        The fold function can be used to take a collection of values and combine
        them together to form a single value. The function takes the given
        combining function, the z value representing the initial value, and a
        list of values to combine.
    */
    public static <S, E> S fold(BinaryOperation<S, S, E> f, S z, Collection<E> xs) {
        S s = z;
        // A null or empty collection returns z without calling f.
        if (!isEmpty(xs)) {
            for (E x : xs) {
                s = f.apply(s, x);
            }
        }
        return s;
    }


    /*
        take(n, list) returns a new list holding the first n elements of
        the list.
    */
    public static <E> List<E> take(int n, List<E> list) {
        List<E> result = new ArrayList<E>();
        if (!isEmpty(list) && n > 0) {
            // A count above the size is cut to the size. The sublist is copied, so the result does
            // not follow later changes to list.
            result.addAll(list.subList(0, Math.min(n, sizeOf(list))));
        }
        return result;
    }


    /*
        take(n, map) returns a new map holding the first n entries of
        the map in its iteration order.
    */
    public static <K, V> Map<K, V> take(int n, Map<K, V> map) {
        Map<K, V> result = new HashMap<>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            // The loop visits every entry even after n reaches zero, and a zero or negative n
            // yields an empty map. The result is a HashMap, so it does not keep the source order.
            if (n-- > 0) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }


    /*
        headOrNull(list) returns the first element in the list or a null
        value if the list is null or empty.
    */
    public static <E> E headOrNull(List<E> list) {
        return isEmpty(list) ? null : list.get(0);
    }


    /*
        secondOrNull(list) returns the second element in the list or a null
        value if the list is null or smaller than two elements in length.
    */
    public static <E> E secondOrNull(List<E> list) {
        return sizeOf(list) < 2 ? null : list.get(1);
    }


    /*
     note: adds e at the front of the list. A null or empty list is replaced
           by a new list; otherwise the given list is mutated.
    */
    public static <E> LinkedList<E> prepend(E e, LinkedList<E> list) {
        // A non-null but empty list is also replaced, and the caller's list is then left
        // unchanged. Callers must use the returned list.
        if (isEmpty(list)) {
            list = new LinkedList<E>();
        }
        list.addFirst(e);
        return list;
    }


    /*
     desc: returns the first element of the linked list, or null if the
           list is null or empty.
    */
    public static <E> E peekHead(LinkedList<E> list) {
        return isEmpty(list) ? null : list.element();
    }


    /*
     desc: returns a copy of the linked list without its first element.
           A null or empty list is returned as it is.
    */
    public static <E> LinkedList<E> withoutFirst(LinkedList<E> list) {
        if (isEmpty(list)) {
            return list;
        } else {
            LinkedList<E> result = new LinkedList(list);
            // remove() takes off the head of the copy, leaving the argument unchanged.
            result.remove();
            return result;
        }
    }


    /*
     desc: returns the subset of elements from xs which we get by
           applying the predicate p to each element and keeping
           those for which the predicate passes.
    */
    public static <E> List<E> filter(Predicate<E> p, List<E> list) {
        List<E> xs = new ArrayList<E>();
        for (E x : list) {
            if (p.test(x)) {
                xs.add(x);
            }
        }
        return xs;
    }


    /*
     desc: returns the first element of the list that passes the
           predicate, or null if there is none.
    */
    public static <E> E findFirstMatch(Predicate<E> p, List<E> list) {
        if (isEmpty(list)) {
            return null;
        }
        for (E x : list) {
            // A null element that passes p is returned as null, the same as when nothing matches.
            if (p.test(x)) {
                return x;
            }
        }
        return null;
    }


    /*
     desc: returns the first element of the list that equals e.
    */
    public static <E> E findEqual(E e, List<E> list) {
        return findFirstMatch(new Predicate<E>() {
            public boolean test(E f) {
                // equals is called on each list element, so a null element reached before a match
                // throws NullPointerException.
                return f.equals(e);
            }
        }, list);
    }


    /*
     desc: returns a predicate that passes exactly when p fails.
    */
    public static <E> Predicate<E> not(Predicate<E> p) {
        return new Predicate<E>() {
            public boolean test(E x) {
                return !p.test(x);
            }
        };
    }


    /*
     desc: finds the first matching item in the list and returns
           its index, using -1 to represent an invalid index value.
    */
    public static <E> int indexWhere(Predicate<E> p, List<E> list) {
        int s = sizeOf(list);
        int i = 0;
        // A null list has size 0 and gives -1 without calling p.
        while (i < s && !p.test(list.get(i))) {
            i++;
        }
        return (i == s) ? -1 : i;
    }


    /*
     desc: swaps two elements in a list with each other.
    */
    public static <T> void swap(List<T> list, int i, int j) {
        // Equal indexes leave the list unchanged.
        T x = list.get(i);
        list.set(i, list.get(j));
        list.set(j,x);
    }


    /*
     desc: swaps two elements of an array.
    */
    public static <T> void swapElements(T[] array, int i, int j) {
        T x = array[i];
        array[i] = array[j];
        array[j] = x;
    }


    /*
     desc: copies each element of source into the same slot of target.
    */
    public static <T> void copyInto(T[] target, Object[] source) {
        for (int i = 0; i < source.length; i++) {
            // target must be at least as long as source.
            target[i] = (T) source[i];
        }
    }


    /*
     desc: moves (shifts) an element through a list and into a new
           slot, shifting other elements back to fill the gap.
    */
    public static <T> void moveElement(List<T> list, int fromIndex, int toIndex) {
        T x = list.get(fromIndex);
        int increment = (fromIndex < toIndex ? 1 : -1);
        int i = fromIndex;
        // Each step pulls the neighbour one slot toward fromIndex. Moving index 1 to 3 in [a, b,
        // c, d] gives [a, c, d, b]. Equal indexes leave the list unchanged.
        while (i != toIndex) {
            list.set(i, list.get(i + increment));
            i += increment;
        }
        list.set(toIndex, x);
    }


    /*
     desc: moves (shifts) an element of an array into a new slot,
           shifting other elements back to fill the gap.
    */
    public static <T> void moveElementInArray(T[] xs, int fromIndex, int toIndex) {
        // This is the same shifting as in moveElement. Moving index 0 to 2 in [a, b, c] gives [b,
        // c, a].
        T x = xs[fromIndex];
        int increment = (fromIndex < toIndex ? 1 : -1);
        int i = fromIndex;
        while (i != toIndex) {
            xs[i] = xs[i + increment];
            i += increment;
        }
        xs[toIndex] = x;
    }


    /*
     desc: inserts an element into a sorted list at its sorted position
           using the comparator given, and returns the list.
    */
    public static <E> List<E> insertSorted(Comparator<E> comp, E e, List<E> list) {
        // The list must already be sorted by comp. An element that is not found gives -(insertion
        // point) - 1, so -3 means index 2. A matching element gives its own index, so the new one
        // goes in front of it.
        int index = java.util.Collections.binarySearch(list, e, comp);
        if (index < 0) {
            index = -index - 1;
        }
        list.add(index, e);
        return list;
    }

    /*
     desc: appends e to xs and returns it. If xs is null, then a new
           list is created and returned with e as its element.
    */
    public static <E> List<E> append(List<E> xs, E e) {
        if (xs == null) {
            xs = new ArrayList<E>();
        }
        xs.add(e);
        return xs;
    }


    /*
     desc: returns a new list with the elements of xs in order, keeping
           only the first of any equal elements.
    */
    public static <E> List<E> distinct(List<E> xs) {
        return distinctBy(new PairPredicate<E>() {
            public boolean test(E e, E f) {
                // Each element is compared with every kept one, so the cost grows with the square
                // of the list length.
                return f.equals(e);
            }
        }, xs);
    }

    public static <E> List<E> dropWhile(Predicate<E> p, List<E> xs) {
        int s = sizeOf(xs);
        int i = 0;
        while (i < s && p.test(xs.get(i))) {
            i += 1;
        }
        return drop(i, xs);
    }

    public static <E> List<E> takeWhile(Predicate<E> p, List<E> xs) {
        int s = sizeOf(xs);
        int i = 0;
        while (i < s && p.test(xs.get(i))) {
            i += 1;
        }
        return take(i, xs);
    }

    public static <E> Pair<List<E>, List<E>> partition(Predicate<E> p, List<E> xs) {
        // The split is at the first element that fails p, not a grouping of all elements by p.
        // With p testing for even numbers, [2, 4, 5, 6] gives ([2, 4], [5, 6]). p runs twice over
        // the leading run.
        return Pair.create(takeWhile(p, xs), dropWhile(p, xs));
    }

    public static <E> List<E> distinctBy(PairPredicate<E> distinctComparator, List<E> xs) {
        List<E> zs = new ArrayList<E>();
        if (!isEmpty(xs)) {
            for (E x : xs) {
                E e = x;
                E y = findFirstMatch(new Predicate<E>() {
                    public boolean test(E f) {
                        return distinctComparator.test(e, f);
                    }
                }, zs);
                if (y == null) {
                    zs.add(x);
                }
            }
        }
        return zs; 
    }
    

    /*
     desc: map y = f(x) for every x in xs producing a new list of the
           same size as xs, but where every element is transformed
           by the function f. The signature of the function is such
           that B is the return type and A is the input type.
    */
    public static <A, B> List<B> map(UnaryOperation<B, A> f, List<A> xs) {
        List<B> ys = new ArrayList<B>();
        // A null xs gives an empty result.
        for (Object x : nonNull(xs)) {
            ys.add(f.apply((A)x));
        }
        return ys;
    }

    

    /*
     desc: zips a list of elements xs and a list of elements ys,
           'zipping' up the values to form a list of pairs.
    */
    public static <A, B> List<Pair<A, B>> zip(List<A> xs, List<B> ys) {
        List<Pair<A, B>> zs = new ArrayList<Pair<A, B>>();
        // The result is as long as the shorter list, so lists of 3 and 2 elements give 2 pairs.
        if (!isEmpty(xs) && !isEmpty(ys)) {
            Iterator<A> i = xs.iterator();
            Iterator<B> j = ys.iterator();
            while (i.hasNext() && j.hasNext()) {
                zs.add(Pair.create(i.next(), j.next()));
            }
        }
        return zs;
    }


    /*
        Returns the value of the first pair whose key is the same
        object (==) as e, or null if there is none.
    */
    public static <K, V> V findValue(K e, List<Pair<K, V>> xs) {
        if (!isEmpty(xs)) {
            for (Pair<K, V> x : xs) {
                // Keys are compared by identity, so an equal but distinct key object does not
                // match.
                if (e == x.first) {
                    return x.second;
                }
            }
        }
        return null;
    }



    /*
        Triples up three values together.
    */
    public static <A, B, C> Triple<A, B, C> triple(A x, B y, C z) {
        return new Triple(x, y, z);
    }

    /*
     desc: returns a list holding e repeated n times.
    */
    public static <E> List<E> repeat(int n, final E e) {
        List<Integer> xs = new ArrayList<Integer>();
        // The placeholders only fix the length, and every slot refers to the same e. A zero or
        // negative n gives an empty list.
        int i = n;
        while (i-- > 0) {
            xs.add(0);
        }
        return map(new UnaryOperation<E, Integer>() {
            public E apply(Integer i) {
                return e;
            }
        }, xs);
    }

    // collects up to n results of callF, stopping at the first exception
    public static <E> List<E> repeatCall(int n, Callable<E> callF) {
        List<E> xs = new ArrayList<E>();
        // Exceptions from callF are swallowed. The results gathered before the failure are
        // returned, so fewer than n may come back.
        while (n-- > 0) {
            try {
                xs.add(callF.call());
            } catch (Exception x) {
                break;
            }
        }
        return xs;
    }


    /*
     desc: appends all elements of ys onto xs. If xs is null, then a new
           list is created.
    */
    public static <T> List<T> concat(List<T> xs, List<T> ys) {
        // A non-null xs is mutated and returned. Only a null xs gets a new list.
        List<T> zs = nonNull(xs);
        zs.addAll(nonNull(ys));
        return zs;
    }


    /*
     desc: returns a new array holding the elements of xs followed by
           those of ys.
    */
    public static int[] concat(int[] xs, int[] ys) {
        int[] zs = new int[lengthOf(xs) + lengthOf(ys)];
        int k = 0;
        // Both arrays must be non-null here, since the loops read length directly.
        for (int i = 0, len = xs.length; i < len; i++, k++) {
            zs[k] = xs[i];
        }
        for (int j = 0, len = ys.length; j < len; j++, k++) {
            zs[k] = ys[j];
        }
        return zs;
    }


    /*
     desc: returns a new array holding the elements of xs followed by
           those of ys.
    */
    @SuppressWarnings("unchecked")
    public static <T> T[] concat(T[] xs, T[] ys) {
        Class<?> type = xs.getClass().getComponentType();
        Class<?> other = ys.getClass().getComponentType();
        if (!type.isAssignableFrom(other)) {
            type = other.isAssignableFrom(type) ? other : Object.class;
        }
        Object[] zs = (Object[]) Array.newInstance(type, lengthOf(xs) + lengthOf(ys));
        int k = 0;
        for (int i = 0, len = xs.length; i < len; i++, k++) {
            zs[k] = xs[i];
        }
        for (int j = 0, len = ys.length; j < len; j++, k++) {
            zs[k] = ys[j];
        }
        return (T[]) zs;
    }


    /*
     desc: adds every element of ys that is not already in xs (by the
           given test) onto xs. If xs is null or empty, ys is returned.
    */
    public static <T> List<T> unionWith(PairPredicate<T> sameElement, List<T> xs, List<T> ys) {
        List<T> zs = nonNull(ys);
        if (isEmpty(xs)) {
            return zs;
        }
        // Each added y becomes part of xs, so later repeats within ys are matched and added only
        // once. xs is mutated and returned. When xs is null or empty, ys itself comes back with
        // any repeats, or a new list if ys is null.
        for (T y : zs) {
            boolean found = false;
            for (T x : xs) {
                if (sameElement.test(x, y)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                xs.add(y);
            }
        }
        return xs;
    }


    public static <T> List<T> union(List<T> xs, List<T> ys) {
        return unionWith(new PairPredicate<T>() {
            public boolean test(T x, T y) {
                return equal(x, y);
            }
        }, xs, ys);
    }
    

    /*
     desc: drops n elements from the list and returns the remainder.
    */
    public static <E> List<E> drop(int n, List<E> xs) {
        List<E> ys = new ArrayList<E>();
        if (xs != null && n <= sizeOf(xs)) {
            // A count above the size gives an empty list, and a negative count copies the whole
            // list.
            ys.addAll(xs.subList(Math.max(0, n), sizeOf(xs)));
        }
        return ys;
    }

    // returns a copy of xs with, for each y of ys, the first matching element removed
    public static <E> List<E> subtractWith(PairPredicate<E> distinctComparator, List<E> xs, List<E> ys) {
        // This works on a copy, so xs is left as it is. Each y removes one match only, so [a, a,
        // b] minus [a] gives [a, b]. A null ys throws.
        List<E> zs = copyOf(xs);
        for (E y : ys) {
            zs = removeFirstWith(distinctComparator, zs, y);
        }
        return zs;
    }

    // removes the first element of xs that matches y, mutating xs
    public static <E> List<E> removeFirstWith(PairPredicate<E> distinctComparator, List<E> xs, final E y) {
        int size = sizeOf(xs);
        int i = 0;
        while (i < size) {
            if (distinctComparator.test(xs.get(i), y)) {
                break;
            }
            i += 1;
        }
        // When nothing matches, xs comes back unchanged. A null xs is returned as null.
        if (i < size) {
            xs.remove(i);
        }
        return xs;
    }


    /*
     desc: remove the first item that matches in the list and
           return the result. If the element doesn't exist in
           the list, then there is no change.
    */
    public static <E> List<E> removeFirst(List<E> list, final E e) {
        return removeFirstWith(new PairPredicate<E>() {
            public boolean test(E x, E y) {
                return equal(x, y);
            }
        }, list, e);
    }


    public static <T> List<T> subtract(List<T> xs, List<T> ys) {
        return subtractWith(new PairPredicate<T>() {
            public boolean test(T x, T y) {
                return equal(x, y);
            }
        }, xs, ys);
    }


    public static <E> E firstOrNull(Collection<E> c) {
        // The first element follows the collection's iteration order, which has no fixed order for
        // hash-based collections.
        return isEmpty(c) ? null : c.iterator().next(); 
    }


    /*
        Returns the last element of the list, or null if the list is null
        or empty.
    */
    public static <E> E last(List<E> mt) {
        return isEmpty(mt) ? null : mt.get(lastIndex(mt));
    }


    /*
        lastIndex(mt) returns the index of the last element in the list.
        A value of -1 is returned if the list is empty or null.
    */
    public static int lastIndex(List<?> mt) {
        return !isEmpty(mt) ? (mt.size() - 1) : -1;
    }


    public static <T> boolean contains(T x, Collection<T> c) {
        return !isEmpty(c) && c.contains(x);
    }


    public static <T> boolean contains(T x, T[] array) {
        // Arrays.asList compares with equals and accepts a null x.
        return !isEmptyArray(array) && Arrays.asList(array).contains(x);
    }

    
    /*
     desc: returns the number of elements in the collection, or zero
           if it is null.
    */
    public static int sizeOf(Collection<?> c) {
        return collectionSize(c);
    }


    public static int sizeOf(SparseArray<?> array) {
        return sparseArraySize(array);
    }


    public static int sizeOf(SparseIntArray array) {
        return sparseIntArraySize(array);
    }


    public static int sizeOf(Map<?, ?> map) {
        return mapSize(map);
    }


    public static int sparseArraySize(SparseArray<?> array) {
        return array == null ? 0 : array.size();
    }


    public static int sparseIntArraySize(SparseIntArray array) {
        return array == null ? 0 : array.size();
    }


    public static int lengthOrZero(CharSequence str) {
        return str == null ? 0 : str.length();
    }


    public static int collectionSize(Collection<?> c) {
        return c == null ? 0 : c.size();
    }


    public static int mapSize(Map<?, ?> map) {
        return map == null ? 0 : map.size();
    }


    public static int intArrayLength(int[] xs) {
        return xs == null ? 0 : xs.length;
    }


    public static int longArrayLength(long[] xs) {
        return xs == null ? 0 : xs.length;
    }


    public static <T> int arrayLength(T[] xs) {
        return xs == null ? 0 : xs.length;
    }


    public static boolean isEmpty(SparseArray<?> array) {
        return array == null || array.size() == 0;
    }


    public static boolean isEmpty(SparseIntArray array) {
        return array == null || array.size() == 0;
    }


    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }


    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }


    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }


    public static boolean isEmptyInts(int[] xs) {
        return xs == null || xs.length == 0;
    }


    public static boolean isEmptyLongs(long[] xs) {
        return xs == null || xs.length == 0;
    }


    public static <T> boolean isEmptyArray(T[] xs) {
        return xs == null || xs.length == 0;
    }


    /*
        Returns the list if it is not null, otherwise returns a new
        empty list.
    */
    public static <E> List<E> nonNull(List<E> list) {
        return (list == null) ? new ArrayList<E>() : list;
    }

    /*
        Copies the elements of from onto the end of to. Elements that are
        lists are copied recursively into new lists; other values are
        copied by reference. Both lists must be non-null for anything to
        happen, and to is expected to start out empty.
    */
    public static void deepCopy(List from, List to) {
        if (from != null && to != null) {
            for (int i = 0; i < from.size(); i++) {
                Object x = from.get(i);
                if (x instanceof List<?>) {
                    ArrayList<Object> o = new ArrayList<Object>();
                    to.add(o);
                    // The new list is fetched back by index i, which lines up with from only when
                    // to started empty. Any earlier element in to would shift the index and copy
                    // into the wrong element.
                    deepCopy((List<?>)x, (List<?>)to.get(i));
                } else {
                    to.add(x);
                }
            }
        }
    }


    /*
     desc: copies a list xs and return the result
    */
    public static <E> List<E> copyOf(Collection<? extends E> xs) {
        return isEmpty(xs) ? new ArrayList<E>() : new ArrayList<E>(xs);
    }


    /*
     desc: sums a list of longs to produce a long
    */
    public static long sumLongList(List<Long> longs, Long zero) {
        long s = 0;
        // A null list or a null element throws NullPointerException.
        for (long n : longs) {
            s += n;
        }
        return s;
    }

        
    /*
     desc: sorts the list in place using the comparator and returns it.
           A null list gives a new empty list.
    */
    public static <E> List<E> sortedCopy(Comparator<E> comparator, List<E> words) {
        List<E> xs = nonNull(words);
        try {
            Collections.sort(xs, comparator);
        } catch (Exception x) {
            // sort failures are ignored and the list is returned as it is
        }
        return xs;
    }

    /*
        The equal function tests whether two objects are equal, treating
        two null values as equal.
    */
    public static boolean equal(Object x, Object y) {
        if (x == null && y == null) {
            return true;
        }
        if (x == null) {
            return false;
        }
        // A null y with a non-null x is left to x.equals, which returns false under the equals
        // contract.
        return x.equals(y);
    }


    /*
        Conversions between sparse arrays, maps and lists of pairs.
    */
    public static class Conversions {
        public static <V> Map<Integer, V> toMap(SparseArray<V> array) {
            // A TreeMap keeps the keys in ascending order.
            Map<Integer, V> map = new TreeMap<>();
            if (!CollectionUtils.isEmpty(array)) {
                for (int i = 0; i < array.size(); i++) {
                    map.put(array.keyAt(i), array.valueAt(i));
                }
            }
            return map;
        }

        public static <K extends Comparable<K>, V> Map<K, V> toMap(List<Pair<K, V>> pairs) {
            Map<K, V> map = new TreeMap<>();
            if (!CollectionUtils.isEmpty(pairs)) {
                for (Pair<K, V> pair : pairs) {
                    // A later pair with an equal key replaces the earlier value. A TreeMap with
                    // natural ordering throws NullPointerException on a null key.
                    map.put(pair.first, pair.second);
                }
            }
            return map;
        }

        public static <K, V> List<Pair<K, V>> toPairs(Map<K, V> map) {
            List<Pair<K, V>> pairs = new ArrayList<>();
            if (!CollectionUtils.isEmpty(map)) {
                for (Map.Entry<K, V> entry : map.entrySet()) {
                    // The pairs follow the map's iteration order.
                    pairs.add(Pair.create(entry.getKey(), entry.getValue()));
                }
            }
            return pairs;
        }

        public static <V> List<V> values(SparseArray<V> array) {
            List<V> values = new ArrayList<>();
            int size = CollectionUtils.sparseArraySize(array);
            for (int i = 0; i < size; i++) {
                // The size check treats null as 0, so valueAt is never called on a null array.
                values.add(array.valueAt(i));
            }
            return values;
        }
    }
}
