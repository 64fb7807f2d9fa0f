/*
 * Converts vCard text into the app's Contact model using the ez-vcard library. createContact
 * parses the text, keeps the first vCard in the vcard field and a new Contact in the contact
 * field, then calls each add method in turn. Every add method reads vcard and writes into contact,
 * so those methods need createContact to have set both fields first. The type helpers map vCard
 * type parameters to string codes by substring tests, where the first test that matches wins.
 * isVcard is a marker check on raw text.
 */
package com.milenex.inphochat.sharingfile.contact;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.sharingfile.contact.modeldata.Contact;
import com.milenex.inphochat.sharingfile.contact.modeldata.Event;
import com.milenex.inphochat.sharingfile.contact.modeldata.IM;
import com.milenex.inphochat.sharingfile.contact.modeldata.Phone;
import com.milenex.inphochat.sharingfile.contact.modeldata.StructureName;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Anniversary;
import ezvcard.property.Birthday;
import ezvcard.property.Email;
import ezvcard.property.Impp;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Url;

import java.util.List;
import java.util.Set;

public class VcardParser {
    //********************************************************************************//
    //                                    private fields                              //
    //********************************************************************************//
    private VCard vcard;
    /**
     * This field and vcard hold the state of the current createContact call: a new Contact is made
     * on each call and returned to that caller.
     */
    private Contact contact;
 
    private static final Logger logger = LoggerFactory.getLogger(VcardParser.class);

    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * way to get a parser.
     */
    private static final VcardParser instance = new VcardParser();
   
    //********************************************************************************//
    //                                     public method                              //
    //********************************************************************************//   
    /**
     * Method to get instance
     * @return
     */
    public static VcardParser getInstance(){
    	   return instance;
    }
    
    /**
     * Method to initate
     */
    public void init() {
		// Parses a throwaway input once and discards the result; any exception is logged and
		// swallowed, so init never throws to its caller.
		try {
			Ezvcard.parse("").first();
		} catch (Exception e) {
			logger.error("Error initiate Contact",e);
			
		}
		
	}//init
    
    
    /**
     * Method to create Contact from string
     * @param vcardstring
     * @return
     */
    public Contact createContact(String vcardstring){
   	 // Only the first vCard in the text is used; when the text holds none, first() yields null and
   	 // the method returns null before any Contact is made.
   	 vcard = Ezvcard.parse(vcardstring).first();
   	 if (vcard==null) return null;
   	 contact = new Contact();
   	 // The formatted name is preferred; without one, getDefaultName supplies the first phone
   	 // number's text.
   	 if (vcard.getFormattedName() != null && vcard.getFormattedName().getValue() != null)
   	 contact.setDisplayName(vcard.getFormattedName().getValue());
   	 else
   		 contact.setDisplayName(getDefaultName());
   	 // The call order fixes the order of repeated entries, so birthday events are added before
   	 // anniversary events.
   	 addBirthday();
   	 addPhoneNumber();
   	 addEmail();
   	 addOrganization();
   	 addAddress();
   	 addStructureName();
   	 addURL();
   	 addIM();
   	 addPhoto();
   	 addAnniversary();
   	 
   	 return contact;
    }//createContact
    
    //********************************************************************************//
    //                                    private constructor                         //
    //********************************************************************************//
    private VcardParser(){
    	
    }
    
    /**
    * Method to add Birthday
    */
   public void addBirthday(){
  	 List<Birthday> vcardBirthdays = vcard.getBirthdays();
  	 for (Birthday vcardBirthday: vcardBirthdays){
  		 // Each birthday becomes an event with type code "3", the date stored as its
  		 // String.valueOf text; anniversaries below use code "1".
  		 Event event = new Event(String.valueOf(vcardBirthday.getDate()),"3");
  		 contact.addEvent(event);
  	 }
   }//addBirthday
   
   /**
    * Method to add anniversary
    */
   public void addAnniversary(){
  	 List<Anniversary> vcardAnniversaries = vcard.getAnniversaries();
  	 for (Anniversary vcardAnniversary: vcardAnniversaries){
  		 Event event = new Event(String.valueOf(vcardAnniversary.getDate()),"1");
  		 contact.addEvent(event);
  	 }
   }//addAnniversary
   
   /**
    * Method to get default name;
    */
   public String getDefaultName(){
  	 String defaultNumber="";
  	 List<Telephone> telephoneNumbers = vcard.getTelephoneNumbers();
  	 // Only the first TEL property counts; with no phone numbers the empty string is returned.
  	 if (telephoneNumbers.size()>0) defaultNumber=telephoneNumbers.get(0).getText();
  	 return defaultNumber;
   }//getDefaultName
   
   /**
    * Method to add phone number
    */
   public void addPhoneNumber(){
  	 List<Telephone> telephoneNumbers = vcard.getTelephoneNumbers();
  	 for (Telephone telephoneNumber:telephoneNumbers){
  		 // Each TEL becomes one Phone, with a type code derived from its whole set of TYPE
  		 // parameters.
  		 Phone phone = new Phone(telephoneNumber.getText(),  getTypeFromTelephoneType(telephoneNumber.getTypes()));
  		 contact.addPhone(phone);
  	 }
   }//addPhoneNumber
   
   /**
    * Method to get type
    * @param type
    * @return
    */
   public String getTypeFromTelephoneType(Set<TelephoneType> type){
  	 String typeName;
  	 // The set's string form holds every type at once, so a number typed both cell and work
  	 // contains "work" and returns "3", because work is tested before cell. An empty set or an
  	 // unmatched type falls through to "2", the same code as cell.
  	 typeName= type.toString();
  	 
  	 if (typeName.contains("work"))
		  		 return "3";
  	 else if(typeName.contains("home"))
  		  return "1";
  		 else if(typeName.contains("car"))
  			 return "9";
  		 else if(typeName.contains("cell"))
  			 return "2";
  		 else if(typeName.contains("pager"))
  			 return "6";
  		else if(typeName.contains("fax"))
	  		 return "4";
  		else if(typeName.contains("isdn"))
	  		 return "11";
  		 else
  			return "2";
   }//getTypeFromTelephoneType
   
   /**
    * Method to add email
    */
   public void addEmail(){
  	 List<Email> vcardEmails=  vcard.getEmails();
  	 for (Email vcardEmail:vcardEmails){
  		// The whole parameter map is turned to text and lowercased, so TYPE=HOME and type=home
  		// both contain "home".
  		String type = String.valueOf(vcardEmail.getParameters().getMap()).toLowerCase();
  		com.milenex.inphochat.sharingfile.contact.modeldata.Email email= new com.milenex.inphochat.sharingfile.contact.modeldata.Email(vcardEmail.getValue(), getEmailTypeFromEmailType(type));
  		contact.addEmail(email);
  	 }
   }//addEmail
   
   /**
    * Method to get email type from email type
    * @return
    */
   public String getEmailTypeFromEmailType(String type){
	   // Home is tested before work, so an email typed both maps to "1"; no type, or any other,
	   // gives "3".
	   if (type.contains("home"))
		   return "1";
	   else if (type.contains("work"))
		   return "2";
	   else
		   return "3";
   }//getEmailTypeFromEmailType
   
   /**
    * Method to add organization
    */
   public void addOrganization(){
  	 List<Organization> vcardOrganizations = vcard.getOrganizations();
  	 // Only the first ORG property is used, and of it only the first value; the title keeps the
  	 // model's default.
  	 if (vcardOrganizations.size()>0){
  	 com.milenex.inphochat.sharingfile.contact.modeldata.Organization organization= new com.milenex.inphochat.sharingfile.contact.modeldata.Organization();
  	 organization.setOrganization(vcardOrganizations.get(0).getValues().get(0));
  	 contact.setOrganization(organization);
  	 }
   }//addOrganization
   
   /**
    * Method to add address
    */
   public void addAddress(){
  	 List<Address> addresses=  vcard.getAddresses();
  	 for (Address vcardAddress: addresses){
  		 String city = vcardAddress.getLocality();
  	     String country = vcardAddress.getCountry();
  	     String region = vcardAddress.getRegion();
  	     String street = vcardAddress.getStreetAddress();
  	     String poBox = vcardAddress.getPoBox();
  	     String postalCode = vcardAddress.getPostalCode();
  	     String type = vcardAddress.getTypes().toString();
  	     type = getAddressTypeFromAddressType(type);
  	     com.milenex.inphochat.sharingfile.contact.modeldata.Address address= new com.milenex.inphochat.sharingfile.contact.modeldata.Address(poBox, street, city, region, postalCode, country, type);
  	        	
  	        contact.addAddress(address);
  	 }
   }//addAddress
   
   /**
    * Method to get address type
    * @param type
    * @return
    */
   public String getAddressTypeFromAddressType(String type){
	   String typeString=type;
	     // Tests run home, work, pref in that order, so an address typed both work and pref maps
	     // to "2"; with no match the result is "1", the same as home.
	     if (typeString.contains("home"))
			   return "1";
	   	   else if (typeString.contains("work"))
			   return "2";
	   	   else if (typeString.contains("pref"))
			   return "3";
	   	   else
	   		return "1";
   }
   
   /**
    * Method to add Structure name
    */
   public void addStructureName(){
  	 StructuredName structuredName = vcard.getStructuredName();
  	 // Without an N property the contact gets no structured name.
  	 if (structuredName == null) return;
  	 String familyName = structuredName.getFamily();
  	 String givenName = structuredName.getGiven();
  	 String prefix="";
  	 String suffix="";
  	 // Only the first prefix and first suffix are kept, and a missing one becomes an empty string;
  	 // family and given names are passed on as the library returns them.
  	 if (structuredName.getPrefixes().size()>0)
  	 prefix = structuredName.getPrefixes().get(0);
  	 if (structuredName.getSuffixes().size()>0)
  	 suffix= structuredName.getSuffixes().get(0);
  	 
  	 StructureName structureName= new StructureName(givenName, familyName, prefix, suffix);
  	 contact.setStructureName(structureName);
   }//addStructureName
   
   
   /**
    * Method to add URL
    */
   public void addURL(){
  	 List<Url> urls = vcard.getUrls();
  	 for (Url url: urls){
  		 contact.addUrl(url.getValue());
  	 }
   }//addURL
   
   /**
    * Method to add IM
    */
   public void addIM(){
  	 List<Impp> impps = vcard.getImpps();
  	 for (Impp impp:  impps){
  		 // The URI text is split at its first colon: "skype:alice" gives name "alice" and type
  		 // "skype", code "3". Without a colon indexOf returns -1, so the name is the whole text
  		 // and Math.max keeps the type empty, which falls to the default "7".
  		 String name = impp.getUri().toString().substring(impp.getUri().toString().indexOf(":")+1);
  		 String type = impp.getUri().toString().substring(0,Math.max(0,impp.getUri().toString().indexOf(":")));
  		 IM im = new IM(name,getIMType(type));
  		 contact.addImAddresses(im);
  	 }
   }//addIM
   
   /**
    * Method to get type from IM type
    * @param type
    * @return
    */
   public String getIMType(String type){
	   if (type.contains("msn"))
			   return "1"; //Im.PROTOCOL_MSN
	   	   else if (type.contains("yahoo"))
			   return "2";  //Im.PROTOCOL_YAHOO
	   	   else if (type.contains("skype"))
			   return "3"; //Im.PROTOCOL_SKYPE
	   	   else
	   		if (type.contains("icq"))
				return "6"; //Im.PROTOCOL_ICQ
	   		else if (type.contains("xmpp"))
					return "7"; //Im.PROTOCOL_JABBER
	   		else if (type.contains("aim"))
				return "0"; //Im.PROTOCOL_AIM
	   		else
	   			return "7"; //Im.PROTOCOL_JABBER
   }//getIMType
   
   
   /**
    * Method to add photo
    */
   public void addPhoto(){
  	 List<Photo> photoTypes = vcard.getPhotos();
  	 // Only the first PHOTO is used, and only its data is stored.
  	 if (photoTypes.size()>0)
  	 contact.setPhotoview(photoTypes.get(0).getData());
   }//addPhoto
   
   /**
    * Method to check if the message is vcard or not
    * @param text
    * @return
    */
   public boolean isVcard(String text) {
		// Both markers only need to appear somewhere in the text; their order and position are not
		// checked.
		if (text.contains("BEGIN:VCARD") && text.contains("END:VCARD"))
			return true;
		return false;
	}//isVcard
}
