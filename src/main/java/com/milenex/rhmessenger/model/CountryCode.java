/*
 * Holds the three strings of one country-picker row, fixed at construction. The getters return
 * them exactly as given, with no check of format or null.
 */
package com.milenex.rhmessenger.model;

/**
 * One row of the country picker: name, ISO code and dialling code.
 */
public class CountryCode {
    private final String countryName;
    private final String countryISO;
    private final String countryCode;

    public CountryCode(String countryName, String countryISO, String countryCode) {
        this.countryName = countryName;
        this.countryISO = countryISO;
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
