/*
 * Holds a person's name in four string parts, given name, family name, prefix and suffix, with
 * equality and hashing over all four, so two instances with the same parts are interchangeable as
 * map keys or set members.
 */
package com.milenex.inphochat.sharingfile.contact.modeldata;

public class StructureName {

    /**
     * No field has a default, and the constructor and setters store values unchecked, so any part
     * may be null.
     */
    private String givenName;
    private String familyName;
    private String prefix;
    private String suffix;

    public StructureName(String givenName, String familyName, String prefix, String suffix) {
        this.givenName = givenName;
        this.familyName = familyName;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StructureName)) return false;

        StructureName that = (StructureName) o;

        // Fields are compared in the order family, given, prefix, suffix; each test treats two
        // nulls as equal, and the method returns false at the first differing field.
        if (familyName != null ? !familyName.equals(that.familyName) : that.familyName != null)
            return false;
        if (givenName != null ? !givenName.equals(that.givenName) : that.givenName != null)
            return false;
        if (prefix != null ? !prefix.equals(that.prefix) : that.prefix != null)
            return false;
        if (suffix != null ? !suffix.equals(that.suffix) : that.suffix != null)
            return false;

        return true;
    }

    public int hashCode() {
        // Hashes the same four fields as equals, with null counting as 0, folded by multiply-by-31
        // in the order given, family, prefix, suffix; the different order does not matter, since
        // equal objects still produce equal hashes.
        int result = givenName != null ? givenName.hashCode() : 0;
        result = 31 * result + (familyName != null ? familyName.hashCode() : 0);
        result = 31 * result + (prefix != null ? prefix.hashCode() : 0);
        result = 31 * result + (suffix != null ? suffix.hashCode() : 0);
        return result;
    }
}
