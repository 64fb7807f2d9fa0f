/*
 * Immutable holder for one postal address: every part is fixed by the constructor and only read
 * afterwards, by ContactsMaker and VcardBuilder when they write the address out.
 */
package com.milenex.inphochat.sharingfile.contact.modeldata;

/**
 * A postal address; any part may be null. The type is the Android contacts code in text: "1"
 * home, "2" work, "3" other.
 */
public class Address {
    private String poBox;
    private String street;
    private String city;
    private String region;
    private String postalCode;
    private String country;
    private String type;

    /**
     * Arguments run PO box, street, city, region, postal code, country, type; ShareContact passes
     * the StructuredPostal columns in this order, so reordering them means changing both.
     */
    public Address(String poBox, String street, String city, String region, String postalCode, String country,
                   String type) {
        this.poBox = poBox;
        this.street = street;
        this.city = city;
        this.region = region;
        this.postalCode = postalCode;
        this.country = country;
        this.type = type;
    }

    public String getPoBox() {
        return poBox;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }

    public String getType() {
        return type;
    }
}
