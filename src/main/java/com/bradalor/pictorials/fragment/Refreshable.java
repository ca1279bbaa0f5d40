/*
 * Contract for fragments that show one object and can be rebound.
 */
package com.bradalor.pictorials.fragment;

public interface Refreshable<T> {
	void update(T t);
	T getObject();
}
