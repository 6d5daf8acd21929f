package com.fd036.lidl.db;

import android.os.Handler;

public class RequestMoudle<T> {
	private RequestInterface<T> dbInterface;
	public RequestMoudle( RequestInterface<T> dbInterface){
		this.dbInterface=dbInterface;
	}
	
	public void handlerPosrt(final Handler handler){
		 // The Future returned by submit is discarded. If requstDbDoing throws, the exception
		 // stays in that Future and resultObj is never called.
		 MyScheduledExecutorService.getService().submit(new Runnable() {
			
			@Override
			public void run() {
				final T obj=dbInterface.requstDbDoing();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						dbInterface.resultObj(obj);
					}
				});
				
			}
		});
	}
}
