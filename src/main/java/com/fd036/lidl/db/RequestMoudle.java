package com.fd036.lidl.db;

import android.os.Handler;

public class RequestMoudle<T> {
	private RequestInterface<T> dbInterface;
	public RequestMoudle( RequestInterface<T> dbInterface){
		this.dbInterface=dbInterface;
	}
	
	public void handlerPosrt(final Handler handler){
		 // The Future returned by submit is discarded. If requstDbDoing throws, the exception
		 // is logged and resultObj is called with null.
		 MyScheduledExecutorService.getService().submit(new Runnable() {
			
			@Override
			public void run() {
				T result=null;
				try {
					result=dbInterface.requstDbDoing();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final T obj=result;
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
