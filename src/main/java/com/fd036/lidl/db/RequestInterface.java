/*
 * Pairs a background work step with a callback that receives its result.
 */
package com.fd036.lidl.db;

public interface RequestInterface<T> {
	T requstDbDoing();
	
	void resultObj(T obj);
}
