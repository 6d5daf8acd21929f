/*
 * Base activity that binds BandService on every resume and unbinds it on every pause. It stores
 * the binder in bandService and then calls the onServiceBindSuccess hook. Messages posted to
 * baseHandler run on the main thread and are forwarded to the overridable baseHandler(Message)
 * method.
 */
package com.fd036.lidl.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.fd036.lidl.service.BandService;

public class BaseActivity extends Activity {
	private final String TAG = "BaseActivity :" + BaseActivity.this.getClass().toString();
	protected BandService.BandServiceBinder bandService = null;

	/**
	 * Bound to the main looper, so subclass handling runs on the UI thread.
	 */
	public Handler baseHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			baseHandler(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null saved state means the activity was recreated, so it restarts at
		// WelcomeActivity in a cleared task.
		if (savedInstanceState!=null){
			Intent intent=new Intent(this,WelcomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			bandService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			bandService = (BandService.BandServiceBinder) service;
			// The binder is stored before the hook runs, so subclasses can already use bandService
			// there.
			onServiceBindSuccess(name, service);
		}
	};

	public void bindService() {
		Intent service = new Intent(this, BandService.class);
		bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * When false, onResume skips binding.
	 */
	boolean needBind=true;
	@Override
	protected void onResume() {
		if(needBind){
			bindService();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		try
		{
		   // Exceptions are swallowed, e.g. when onResume did not bind because needBind was false.
		   unbindService(serviceConnection);
		} catch (Exception e)
		{
		}
		super.onPause();
	}

	/**
	 * 当service绑定成功之后，在该回调调用。
	 * 
	 * @param name
	 * @param service
	 */
	public void onServiceBindSuccess(ComponentName name, IBinder service) {
		
	}

	public void baseHandler(Message msg) {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
