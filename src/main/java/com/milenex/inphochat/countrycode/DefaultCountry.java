/*
 * Picks the device's default country as a lazily created singleton. On construction it scans the
 * country list from XMLParserCountry for an entry whose ISO matches the device ISO, ignoring case.
 * It then copies that entry's name, telephone code and ISO. If nothing matches, or the device ISO
 * is empty, the first entry is used. The setters let callers override the chosen values afterward.
 */
package com.milenex.inphochat.countrycode;

import android.os.Bundle;

import com.milenex.inphochat.deviceinfo.OSInfo;

import java.util.List;

public class DefaultCountry {
	
	/**
	 * Field initializers run before the constructor body, so the lookup in getCurrentCountry
	 * already sees this value.
	 */
	private final String deviceIso = OSInfo.getInstance().getISO();
	private static DefaultCountry instance;
	private String defaultCountryName;
	private String defaultCountryCode;
	private String defaultCountryISO;
	
	private DefaultCountry(){
		getCurrentCountry();
	}
	
	/**
	 * The first call builds the instance and triggers parsing of the country list; later calls
	 * return the same object.
	 */
	public static DefaultCountry getInstance(){
		if (instance == null){
			instance = new DefaultCountry();
		}
		return instance;
	}
	
	private void getCurrentCountry(){
		List<Bundle> countries = XMLParserCountry.getInstance().getItemList();
		for(Bundle bundleItem : countries){
			String countryName = bundleItem.getString("country");
			String countryCode = bundleItem.getString("TelephoneCode");
			String countryIso = bundleItem.getString("ISO");
			
			// The loop stops at the first match. For example, a device ISO of us matches an entry
			// whose ISO is US.
			if (countryIso != null && countryIso.equalsIgnoreCase(deviceIso)){
				this.defaultCountryName = countryName;
				this.defaultCountryCode = countryCode;
				this.defaultCountryISO = deviceIso;
				break;
			}
		}
		
		//default value will be first
		if (deviceIso == null || deviceIso.equals("") || defaultCountryName == null){
			this.defaultCountryName = countries.get(0).getString("country");
			this.defaultCountryCode = countries.get(0).getString("TelephoneCode");
			this.defaultCountryISO = countries.get(0).getString("ISO");
		}
	}

	public String getDefaultCountryName() {
		return defaultCountryName;
	}

	public void setDefaultCountryName(String defaultCountryName) {
		this.defaultCountryName = defaultCountryName;
	}

	public String getDefaultCountryCode() {
		return defaultCountryCode;
	}

	public void setDefaultCountryCode(String defaultCountryCode) {
		this.defaultCountryCode = defaultCountryCode;
	}

	public String getDefaultCountryISO() {
		return defaultCountryISO;
	}

	public void setDefaultCountryISO(String defaultCountryISO) {
		this.defaultCountryISO = defaultCountryISO;
	}
	

}
