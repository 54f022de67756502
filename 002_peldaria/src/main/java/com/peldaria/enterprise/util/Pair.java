package com.peldaria.enterprise.util;

import java.io.Serializable;

/**
 * Tuple containing two elements
 * 
 * @param <T> First element
 * @param <U> Second element
 * 
 */
public class Pair<T, U> implements Serializable {

	private static final long serialVersionUID = 1L;

	public T first;
	public U second;

	public Pair(T t, U u) {
		first = t;
		second = u;
	}

}
