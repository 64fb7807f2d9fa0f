/* Stand-in for the aSmack patch of Smackx 3.2.1's VCard: adds removeAvatar(). */
package org.jivesoftware.smackx.packet;

import java.util.Iterator;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.Connection;
import java.security.NoSuchAlgorithmException;
import java.security.MessageDigest;
import java.io.InputStream;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.File;
import org.jivesoftware.smack.util.StringUtils;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import org.jivesoftware.smack.packet.IQ;

public class VCard extends IQ
{
    private Map<String, String> homePhones;
    private Map<String, String> workPhones;
    private Map<String, String> homeAddr;
    private Map<String, String> workAddr;
    private String firstName;
    private String lastName;
    private String middleName;
    private String emailHome;
    private String emailWork;
    private String organization;
    private String organizationUnit;
    private String avatar;
    private Map<String, String> otherSimpleFields;
    private Map<String, String> otherUnescapableFields;
    
    public VCard() {
        this.homePhones = new HashMap<String, String>();
        this.workPhones = new HashMap<String, String>();
        this.homeAddr = new HashMap<String, String>();
        this.workAddr = new HashMap<String, String>();
        this.otherSimpleFields = new HashMap<String, String>();
        this.otherUnescapableFields = new HashMap<String, String>();
    }
    
    public String getField(final String field) {
        return this.otherSimpleFields.get(field);
    }
    
    public void setField(final String field, final String value) {
        this.setField(field, value, false);
    }
    
    public void setField(final String field, final String value, final boolean isUnescapable) {
        if (!isUnescapable) {
            this.otherSimpleFields.put(field, value);
        }
        else {
            this.otherUnescapableFields.put(field, value);
        }
    }
    
    public String getFirstName() {
        return this.firstName;
    }
    
    public void setFirstName(final String firstName) {
        this.firstName = firstName;
        this.updateFN();
    }
    
    public String getLastName() {
        return this.lastName;
    }
    
    public void setLastName(final String lastName) {
        this.lastName = lastName;
        this.updateFN();
    }
    
    public String getMiddleName() {
        return this.middleName;
    }
    
    public void setMiddleName(final String middleName) {
        this.middleName = middleName;
        this.updateFN();
    }
    
    public String getNickName() {
        return this.otherSimpleFields.get("NICKNAME");
    }
    
    public void setNickName(final String nickName) {
        this.otherSimpleFields.put("NICKNAME", nickName);
    }
    
    public String getEmailHome() {
        return this.emailHome;
    }
    
    public void setEmailHome(final String email) {
        this.emailHome = email;
    }
    
    public String getEmailWork() {
        return this.emailWork;
    }
    
    public void setEmailWork(final String emailWork) {
        this.emailWork = emailWork;
    }
    
    public String getJabberId() {
        return this.otherSimpleFields.get("JABBERID");
    }
    
    public void setJabberId(final String jabberId) {
        this.otherSimpleFields.put("JABBERID", jabberId);
    }
    
    public String getOrganization() {
        return this.organization;
    }
    
    public void setOrganization(final String organization) {
        this.organization = organization;
    }
    
    public String getOrganizationUnit() {
        return this.organizationUnit;
    }
    
    public void setOrganizationUnit(final String organizationUnit) {
        this.organizationUnit = organizationUnit;
    }
    
    public String getAddressFieldHome(final String addrField) {
        return this.homeAddr.get(addrField);
    }
    
    public void setAddressFieldHome(final String addrField, final String value) {
        this.homeAddr.put(addrField, value);
    }
    
    public String getAddressFieldWork(final String addrField) {
        return this.workAddr.get(addrField);
    }
    
    public void setAddressFieldWork(final String addrField, final String value) {
        this.workAddr.put(addrField, value);
    }
    
    public void setPhoneHome(final String phoneType, final String phoneNum) {
        this.homePhones.put(phoneType, phoneNum);
    }
    
    public String getPhoneHome(final String phoneType) {
        return this.homePhones.get(phoneType);
    }
    
    public void setPhoneWork(final String phoneType, final String phoneNum) {
        this.workPhones.put(phoneType, phoneNum);
    }
    
    public String getPhoneWork(final String phoneType) {
        return this.workPhones.get(phoneType);
    }
    
    public void setAvatar(final URL avatarURL) {
        byte[] bytes = new byte[0];
        try {
            bytes = getBytes(avatarURL);
        }
        catch (final IOException e) {
            e.printStackTrace();
        }
        this.setAvatar(bytes);
    }
    
    public void setAvatar(final byte[] bytes) {
        if (bytes == null) {
            this.otherUnescapableFields.remove("PHOTO");
            return;
        }
        final String encodedImage = StringUtils.encodeBase64(bytes);
        this.avatar = encodedImage;
        this.setField("PHOTO", "<TYPE>image/jpeg</TYPE><BINVAL>" + encodedImage + "</BINVAL>", true);
    }
    
    public void setAvatar(final byte[] bytes, final String mimeType) {
        if (bytes == null) {
            this.otherUnescapableFields.remove("PHOTO");
            return;
        }
        final String encodedImage = StringUtils.encodeBase64(bytes);
        this.avatar = encodedImage;
        this.setField("PHOTO", "<TYPE>" + mimeType + "</TYPE><BINVAL>" + encodedImage + "</BINVAL>", true);
    }
    
    /** Drops the avatar so that the next save sends the vCard without a PHOTO. */
    public void removeAvatar() {
        this.avatar = null;
        this.otherUnescapableFields.remove("PHOTO");
    }
    
    public void setEncodedImage(final String encodedAvatar) {
        this.avatar = encodedAvatar;
    }
    
    public byte[] getAvatar() {
        if (this.avatar == null) {
            return null;
        }
        return StringUtils.decodeBase64(this.avatar);
    }
    
    public static byte[] getBytes(final URL url) throws IOException {
        final String path = url.getPath();
        final File file = new File(path);
        if (file.exists()) {
            return getFileBytes(file);
        }
        return null;
    }
    
    private static byte[] getFileBytes(final File file) throws IOException {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            final int bytes = (int)file.length();
            final byte[] buffer = new byte[bytes];
            final int readBytes = bis.read(buffer);
            if (readBytes != buffer.length) {
                throw new IOException("Entire file not read");
            }
            return buffer;
        }
        finally {
            if (bis != null) {
                bis.close();
            }
        }
    }
    
    public String getAvatarHash() {
        final byte[] bytes = this.getAvatar();
        if (bytes == null) {
            return null;
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-1");
        }
        catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        digest.update(bytes);
        return StringUtils.encodeHex(digest.digest());
    }
    
    private void updateFN() {
        final StringBuilder sb = new StringBuilder();
        if (this.firstName != null) {
            sb.append(StringUtils.escapeForXML(this.firstName)).append(' ');
        }
        if (this.middleName != null) {
            sb.append(StringUtils.escapeForXML(this.middleName)).append(' ');
        }
        if (this.lastName != null) {
            sb.append(StringUtils.escapeForXML(this.lastName));
        }
        this.setField("FN", sb.toString());
    }
    
    public void save(final Connection connection) throws XMPPException {
        this.checkAuthenticated(connection, true);
        this.setType(IQ.Type.SET);
        this.setFrom(connection.getUser());
        final PacketCollector collector = connection.createPacketCollector((PacketFilter)new PacketIDFilter(this.getPacketID()));
        connection.sendPacket((Packet)this);
        final Packet response = collector.nextResult((long)SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        if (response == null) {
            throw new XMPPException("No response from server on status set.");
        }
        if (response.getError() != null) {
            throw new XMPPException(response.getError());
        }
    }
    
    public void load(final Connection connection) throws XMPPException {
        this.checkAuthenticated(connection, true);
        this.setFrom(connection.getUser());
        this.doLoad(connection, connection.getUser());
    }
    
    public void load(final Connection connection, final String user) throws XMPPException {
        this.checkAuthenticated(connection, false);
        this.setTo(user);
        this.doLoad(connection, user);
    }
    
    private void doLoad(final Connection connection, final String user) throws XMPPException {
        this.setType(IQ.Type.GET);
        final PacketCollector collector = connection.createPacketCollector((PacketFilter)new PacketIDFilter(this.getPacketID()));
        connection.sendPacket((Packet)this);
        VCard result = null;
        try {
            result = (VCard)collector.nextResult((long)SmackConfiguration.getPacketReplyTimeout());
            if (result == null) {
                final String errorMessage = "Timeout getting VCard information";
                throw new XMPPException(errorMessage, new XMPPError(XMPPError.Condition.request_timeout, errorMessage));
            }
            if (result.getError() != null) {
                throw new XMPPException(result.getError());
            }
        }
        catch (final ClassCastException e) {
            System.out.println("No VCard for " + user);
        }
        this.copyFieldsFrom(result);
    }
    
    public String getChildElementXML() {
        final StringBuilder sb = new StringBuilder();
        new VCardWriter(sb).write();
        return sb.toString();
    }
    
    private void copyFieldsFrom(VCard result) {
        if (result == null) {
            result = new VCard();
        }
        final Field[] arr$;
        final Field[] fields = arr$ = VCard.class.getDeclaredFields();
        for (final Field field : arr$) {
            if (field.getDeclaringClass() == VCard.class && !Modifier.isFinal(field.getModifiers())) {
                try {
                    field.setAccessible(true);
                    field.set(this, field.get(result));
                }
                catch (final IllegalAccessException e) {
                    throw new RuntimeException("This cannot happen:" + field, e);
                }
            }
        }
    }
    
    private void checkAuthenticated(final Connection connection, final boolean checkForAnonymous) {
        if (connection == null) {
            throw new IllegalArgumentException("No connection was provided");
        }
        if (!connection.isAuthenticated()) {
            throw new IllegalArgumentException("Connection is not authenticated");
        }
        if (checkForAnonymous && connection.isAnonymous()) {
            throw new IllegalArgumentException("Connection cannot be anonymous");
        }
    }
    
    private boolean hasContent() {
        return this.hasNameField() || this.hasOrganizationFields() || this.emailHome != null || this.emailWork != null || this.otherSimpleFields.size() > 0 || this.otherUnescapableFields.size() > 0 || this.homeAddr.size() > 0 || this.homePhones.size() > 0 || this.workAddr.size() > 0 || this.workPhones.size() > 0;
    }
    
    private boolean hasNameField() {
        return this.firstName != null || this.lastName != null || this.middleName != null;
    }
    
    private boolean hasOrganizationFields() {
        return this.organization != null || this.organizationUnit != null;
    }
    
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final VCard vCard = (VCard)o;
        Label_0062: {
            if (this.emailHome != null) {
                if (this.emailHome.equals(vCard.emailHome)) {
                    break Label_0062;
                }
            }
            else if (vCard.emailHome == null) {
                break Label_0062;
            }
            return false;
        }
        Label_0095: {
            if (this.emailWork != null) {
                if (this.emailWork.equals(vCard.emailWork)) {
                    break Label_0095;
                }
            }
            else if (vCard.emailWork == null) {
                break Label_0095;
            }
            return false;
        }
        Label_0128: {
            if (this.firstName != null) {
                if (this.firstName.equals(vCard.firstName)) {
                    break Label_0128;
                }
            }
            else if (vCard.firstName == null) {
                break Label_0128;
            }
            return false;
        }
        if (!this.homeAddr.equals(vCard.homeAddr)) {
            return false;
        }
        if (!this.homePhones.equals(vCard.homePhones)) {
            return false;
        }
        Label_0193: {
            if (this.lastName != null) {
                if (this.lastName.equals(vCard.lastName)) {
                    break Label_0193;
                }
            }
            else if (vCard.lastName == null) {
                break Label_0193;
            }
            return false;
        }
        Label_0226: {
            if (this.middleName != null) {
                if (this.middleName.equals(vCard.middleName)) {
                    break Label_0226;
                }
            }
            else if (vCard.middleName == null) {
                break Label_0226;
            }
            return false;
        }
        Label_0259: {
            if (this.organization != null) {
                if (this.organization.equals(vCard.organization)) {
                    break Label_0259;
                }
            }
            else if (vCard.organization == null) {
                break Label_0259;
            }
            return false;
        }
        if (this.organizationUnit != null) {
            if (this.organizationUnit.equals(vCard.organizationUnit)) {
                return this.otherSimpleFields.equals(vCard.otherSimpleFields) && this.workAddr.equals(vCard.workAddr) && this.workPhones.equals(vCard.workPhones);
            }
        }
        else if (vCard.organizationUnit == null) {
            return this.otherSimpleFields.equals(vCard.otherSimpleFields) && this.workAddr.equals(vCard.workAddr) && this.workPhones.equals(vCard.workPhones);
        }
        return false;
    }
    
    public int hashCode() {
        int result = this.homePhones.hashCode();
        result = 29 * result + this.workPhones.hashCode();
        result = 29 * result + this.homeAddr.hashCode();
        result = 29 * result + this.workAddr.hashCode();
        result = 29 * result + ((this.firstName != null) ? this.firstName.hashCode() : 0);
        result = 29 * result + ((this.lastName != null) ? this.lastName.hashCode() : 0);
        result = 29 * result + ((this.middleName != null) ? this.middleName.hashCode() : 0);
        result = 29 * result + ((this.emailHome != null) ? this.emailHome.hashCode() : 0);
        result = 29 * result + ((this.emailWork != null) ? this.emailWork.hashCode() : 0);
        result = 29 * result + ((this.organization != null) ? this.organization.hashCode() : 0);
        result = 29 * result + ((this.organizationUnit != null) ? this.organizationUnit.hashCode() : 0);
        result = 29 * result + this.otherSimpleFields.hashCode();
        return result;
    }
    
    public String toString() {
        return this.getChildElementXML();
    }
    
    private class VCardWriter
    {
        private final StringBuilder sb;
        
        VCardWriter(final StringBuilder sb) {
            this.sb = sb;
        }
        
        public void write() {
            this.appendTag("vCard", "xmlns", "vcard-temp", VCard.this.hasContent(), new ContentBuilder() {
                @Override
                public void addTagContent() {
                    VCardWriter.this.buildActualContent();
                }
            });
        }
        
        private void buildActualContent() {
            if (VCard.this.hasNameField()) {
                this.appendN();
            }
            this.appendOrganization();
            this.appendGenericFields();
            this.appendEmail(VCard.this.emailWork, "WORK");
            this.appendEmail(VCard.this.emailHome, "HOME");
            this.appendPhones(VCard.this.workPhones, "WORK");
            this.appendPhones(VCard.this.homePhones, "HOME");
            this.appendAddress(VCard.this.workAddr, "WORK");
            this.appendAddress(VCard.this.homeAddr, "HOME");
        }
        
        private void appendEmail(final String email, final String type) {
            if (email != null) {
                this.appendTag("EMAIL", true, new ContentBuilder() {
                    @Override
                    public void addTagContent() {
                        VCardWriter.this.appendEmptyTag(type);
                        VCardWriter.this.appendEmptyTag("INTERNET");
                        VCardWriter.this.appendEmptyTag("PREF");
                        VCardWriter.this.appendTag("USERID", StringUtils.escapeForXML(email));
                    }
                });
            }
        }
        
        private void appendPhones(final Map<String, String> phones, final String code) {
            for (final Map.Entry<String, String> entry : phones.entrySet()) {
                this.appendTag("TEL", true, new ContentBuilder() {
                    @Override
                    public void addTagContent() {
                        VCardWriter.this.appendEmptyTag(entry.getKey());
                        VCardWriter.this.appendEmptyTag(code);
                        VCardWriter.this.appendTag("NUMBER", StringUtils.escapeForXML((String)entry.getValue()));
                    }
                });
            }
        }
        
        private void appendAddress(final Map<String, String> addr, final String code) {
            if (addr.size() > 0) {
                this.appendTag("ADR", true, new ContentBuilder() {
                    @Override
                    public void addTagContent() {
                        VCardWriter.this.appendEmptyTag(code);
                        for (final Map.Entry<String, String> entry : addr.entrySet()) {
                            VCardWriter.this.appendTag(entry.getKey(), StringUtils.escapeForXML((String)entry.getValue()));
                        }
                    }
                });
            }
        }
        
        private void appendEmptyTag(final Object tag) {
            this.sb.append('<').append(tag).append("/>");
        }
        
        private void appendGenericFields() {
            for (final Map.Entry<String, String> entry : VCard.this.otherSimpleFields.entrySet()) {
                this.appendTag(entry.getKey().toString(), StringUtils.escapeForXML((String)entry.getValue()));
            }
            for (final Map.Entry<String, String> entry : VCard.this.otherUnescapableFields.entrySet()) {
                this.appendTag(entry.getKey().toString(), entry.getValue());
            }
        }
        
        private void appendOrganization() {
            if (VCard.this.hasOrganizationFields()) {
                this.appendTag("ORG", true, new ContentBuilder() {
                    @Override
                    public void addTagContent() {
                        VCardWriter.this.appendTag("ORGNAME", StringUtils.escapeForXML(VCard.this.organization));
                        VCardWriter.this.appendTag("ORGUNIT", StringUtils.escapeForXML(VCard.this.organizationUnit));
                    }
                });
            }
        }
        
        private void appendN() {
            this.appendTag("N", true, new ContentBuilder() {
                @Override
                public void addTagContent() {
                    VCardWriter.this.appendTag("FAMILY", StringUtils.escapeForXML(VCard.this.lastName));
                    VCardWriter.this.appendTag("GIVEN", StringUtils.escapeForXML(VCard.this.firstName));
                    VCardWriter.this.appendTag("MIDDLE", StringUtils.escapeForXML(VCard.this.middleName));
                }
            });
        }
        
        private void appendTag(final String tag, final String attr, final String attrValue, final boolean hasContent, final ContentBuilder builder) {
            this.sb.append('<').append(tag);
            if (attr != null) {
                this.sb.append(' ').append(attr).append('=').append('\'').append(attrValue).append('\'');
            }
            if (hasContent) {
                this.sb.append('>');
                builder.addTagContent();
                this.sb.append("</").append(tag).append(">\n");
            }
            else {
                this.sb.append("/>\n");
            }
        }
        
        private void appendTag(final String tag, final boolean hasContent, final ContentBuilder builder) {
            this.appendTag(tag, null, null, hasContent, builder);
        }
        
        private void appendTag(final String tag, final String tagText) {
            if (tagText == null) {
                return;
            }
            final ContentBuilder contentBuilder = new ContentBuilder() {
                @Override
                public void addTagContent() {
                    VCardWriter.this.sb.append(tagText.trim());
                }
            };
            this.appendTag(tag, true, contentBuilder);
        }
    }
    
    private interface ContentBuilder
    {
        void addTagContent();
    }
}
