/*
 * Lazily creates one process-wide single-thread scheduled executor, using double-checked locking
 * on a volatile field, so submitted tasks run one at a time.
 */
package com.fd036.lidl.db;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MyScheduledExecutorService {
	private static volatile ScheduledExecutorService service;
	public static ScheduledExecutorService getService(){
		if(service==null){
			synchronized (MyScheduledExecutorService.class) {
				if(service==null){
					service=Executors.newSingleThreadScheduledExecutor();
				}
			}
		}
		return service;
	}
}
