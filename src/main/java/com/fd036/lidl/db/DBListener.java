/*
 * Callback that receives one query result of type T.
 */
package com.fd036.lidl.db;

public interface DBListener<T> {
	void restult(T data);
}
