/*
 * Stand-in for JAL's BinaryPredicate (vigna.dsi.unimi.it:jal is not served), the ordering that openimaj's
 * KD-trees hand to Sorting.partial_sort when RobotClient matches image features.
 */
package jal.objects;

public interface BinaryPredicate {

	boolean apply(Object first, Object second);
}
