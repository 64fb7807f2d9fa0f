/*
 * Singleton that compares a number parsed from a string resource with the version kept in
 * preferences and, when the stored one is lower, refreshes the admin name through the user
 * repository on a background thread and then stores the new number. The resource is parsed when
 * the class initialises, so a non-numeric value makes the first getInstance call fail.
 */
package com.milenex.rhmessenger.data;

import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.rhmessenger.R;

public class SystemManagement {

	private static final SystemManagement instance = new SystemManagement();
	private int buildVersion = Integer.parseInt(ContextUtils.getString(R.string.admin_name_config));
	
	private SystemManagement(){
		
	}
	
	public static SystemManagement getInstance (){
		return instance;
	}
	
	public void checkSystemUpdate (){
		Thread updateSystem = new Thread(new Runnable() {
			@Override
			public void run() {
				if(isSmallerVersion()){
					UserRepository.getInstance().updateHereAdminName();
					// Stored only after the admin-name update returns, so if that update throws,
					// the thread ends first and the next check runs the update again.
					updatePreferenceSystemNameVersion();
				}
			}
		});
		updateSystem.start();
	}
	
	public boolean isSmallerVersion(){	
		int storedVersion = PreferenceManager.getInstance().getSystemNameVersion();
		if(storedVersion < buildVersion){
			return true;
		}else{
			return false;
		}
	}
	
	public void updatePreferenceSystemNameVersion(){
		PreferenceManager.getInstance().setSystemNameVersion(buildVersion);
	}
}
