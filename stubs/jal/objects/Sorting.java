/*
 * Stand-in for JAL's Sorting (vigna.dsi.unimi.it:jal is not served): the one algorithm openimaj's KD-trees
 * call.
 */
package jal.objects;

import java.util.Arrays;

public class Sorting {

	/**
	 * Puts the smallest (middle - first) elements of array[first, last), in order of the predicate "less
	 * than", into array[first, middle); the rest go after them. Sorting the whole range does that.
	 */
	public static void partial_sort(Object[] array, int first, int middle, int last, BinaryPredicate less) {
		// Unlike JAL, which leaves the elements after middle in no set order, this sorts them too.
		Arrays.sort(array, first, last, (a, b) -> less.apply(a, b) ? -1 : less.apply(b, a) ? 1 : 0);
	}
}
