/*
 * Delivers a result to a DBListener by posting it to Config.mHandler; a null listener is skipped.
 */
package com.fd036.lidl.db;

import com.zenvaza.basecomm.Config;

public class DBOnThread<T> {
	public void onResult(final T t,final DBListener<T> listener){
		Config.mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(listener!=null){
					listener.restult(t);
				}
				
			}
		});
	}
}
