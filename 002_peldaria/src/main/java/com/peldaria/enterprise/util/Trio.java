package com.peldaria.enterprise.util;

/**
 * Tuple containing three elements
 * 
 * @param <T> First element
 * @param <U> Second element
 * @param <V> Third element
 * 
 */
public class Trio<T, U, V> {

	public T first;
	public U second;
	public V third;

	/**
	 * The fields are public and can be changed. None of the elements is checked for null.
	 */
	public Trio(T t, U u, V v) {
		first = t;
		second = u;
		third = v;
	}

}
