/*
 * Value holder for a contact's organization name and job title, with equality over both fields.
 */
package com.milenex.inphochat.sharingfile.contact.modeldata;

  public class Organization  {
	  /**
	   * Both fields start as empty strings, so the no-argument constructor gives non-null values
	   * until a setter stores null.
	   */
	  private String organization = "";
      private String title = "";
       
      public Organization() {
      }
      public Organization(String org, String title) {
          this.organization = org;
          this.title = title;
      }
      
      public String getOrganization() {
          return organization;
      }
     
      public void setOrganization(String organization) {
          this.organization = organization;
      }
     
      public String getTitle() {
          return title;
      }
     
      public void setTitle(String title) {
          this.title = title;
      }
      
      public boolean equals(Object o) {
          if (this == o) return true;
          if (!(o instanceof Organization)) return false;
  
          Organization that = (Organization) o;
  
          // Each field is compared null-safely: two nulls are equal, a null and a non-null are
          // not.
          if (organization != null ? !organization.equals(that.organization) : that.organization != null) return false;
          if (title != null ? !title.equals(that.title) : that.title != null) return false;
          return true;
      }
      public int hashCode() {
          // Uses the same two fields as equals, folded with the multiply-by-31 scheme, so equal
          // objects share a hash; a null field adds 0.
          int result = organization != null ? organization.hashCode() : 0;
          result = 31 * result + (title != null ? title.hashCode() : 0);
          return result;
      }
}
