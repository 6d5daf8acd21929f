/*
 * Holds two process-wide flags, for the find-phone and disconnect features, in one lazily created
 * instance; the private constructor makes getInstance the only way to obtain it.
 */
package com.fd036.lidl.utils;

public class FuntionLockUtils {
	private static FuntionLockUtils instance;
	public boolean findPhoneIsActive=false;
	public boolean disconnectIsActive=false;
	private FuntionLockUtils()
	{
		
	}
	public static FuntionLockUtils getInstance()
	{
		if(instance==null)
		{
			instance=new FuntionLockUtils();
		}
		return instance;
	}
	public void setFindPhoneActive(boolean active)
	{
		findPhoneIsActive=active;
	}
	public boolean isFindPhoneActive()
	{
		return findPhoneIsActive;
	}
	public void setDisconnectActive(boolean active)
	{
		disconnectIsActive=active;
	}
	public boolean isDisconnectActive()
	{
		return disconnectIsActive;
	}
}
