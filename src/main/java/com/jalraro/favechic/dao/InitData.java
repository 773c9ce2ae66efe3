/*
 * Holds values parsed from the server's init response; RegisterAct sends the id, currency code,
 * language code, country code and region name with a registration.
 */
package com.jalraro.favechic.dao;

public class InitData {

	/**
	 * Stays 0 unless setId is called.
	 */
	private int id;
	private String currCode;
	/**
	 * Kept as text; nothing in this class converts it to a number.
	 */
	private String currFactor;
	private String languageCode;
	private String exc;
	private String city;
	private String regionName;
	private String country;
	private String countryCode;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCurrCode() {
		return currCode;
	}

	public void setCurrCode(String currCode) {
		this.currCode = currCode;
	}

	public void setCurrFactor(String currFactor) {
		this.currFactor = currFactor;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public void setExc(String exc) {
		this.exc = exc;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
