/*
 * Holds a contact's id, company and image as a Serializable object for the file cache. The fixed
 * serial version keeps earlier cached files readable as long as field types stay the same.
 */
package com.milenex.rhmessenger.data.cache;

import java.io.Serializable;

/**
 * Contact fields kept in the file cache.
 */
public class ContactCache implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String company;
    private String image;

    public void setId(int id) {
        this.id = id;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
