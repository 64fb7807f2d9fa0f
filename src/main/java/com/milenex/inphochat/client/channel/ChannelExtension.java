/*
 * Holds the data of a channel element in the chat namespace, attached to a packet as a Smack
 * extension. The app fills it through setters before sending, or ChannelProvider fills it while
 * parsing. toXML writes only id, name, channelKey, imageUrl, desc and subscriptionStatus, building
 * a DOM and serializing it with a Transformer. The subscription, deletion, affiliation, request
 * and action fields are filled only by parsing and are never written back out.
 */
package com.milenex.inphochat.client.channel;

import com.milenex.inphochat.client.channel.jsonobject.UserManagement;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jivesoftware.smack.packet.PacketExtension;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChannelExtension implements PacketExtension {


    /**
     * The same constants feed getElementName, getNamespace and the root element that toXML builds,
     * so all three stay consistent.
     */
    public static final String ELEMENT = "channel";
    public static final String NAMESPACE = "http://rhmessenger.com/protocol/chat";
    /**
     * These lists are created once and returned directly by their getters, so callers that add to
     * them change this extension's state.
     */
    private final List<UserManagement> addedUserManagements = new ArrayList<>();
    private final List<UserManagement> deletedUserManagements = new ArrayList<>();
    /**
     * Set from the status attribute of a subscription element. This is separate from
     * channelSubscriptionStatus, which comes from the text of a subscriptionStatus element and is
     * the only one that toXML serializes.
     */
    private String subcriptionStatus;
    private UserManagement userManagement;
    private Integer channelId;
    private String channelName;
    private String channelKey;
    private String imageUrl;
    private String channelDesc;
    private String channelSubscriptionStatus;
    private String deletedBy;
    private String reason;
    /**
     * The parser sets this from a subscriptionRequests or unsubscriptionRequests tag, then applies
     * it to each request element that follows.
     */
    private UserManagement.actionType subscriptionAction;
    private Action action;


    public ChannelExtension() {
    }

    public void setSubscriptionAction(UserManagement.actionType subscriptionAction) {
        this.subscriptionAction = subscriptionAction;
    }

    public UserManagement.actionType getSubscriptionAction() {
        return subscriptionAction;
    }

    public UserManagement getUserManagement() {
        return userManagement;
    }


    public String getChannelDesc() {
        return channelDesc;
    }

    public void setChannelDesc(String channelDesc) {
        this.channelDesc = channelDesc;
    }

    public String getChannelSubscriptionStatus() {
        return channelSubscriptionStatus;
    }

    public void setChannelSubscriptionStatus(String channelSubscriptionStatus) {
        this.channelSubscriptionStatus = channelSubscriptionStatus;
    }


    public void setUserManagement(UserManagement userManagement) {
        this.userManagement = userManagement;
    }

    public String getSubcriptionStatus() {
        return subcriptionStatus;
    }

    public void setSubcriptionStatus(String subcriptionStatus) {
        this.subcriptionStatus = subcriptionStatus;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        Element childElement;
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement(ELEMENT);
            doc.appendChild(rootElement);

            // add the namespace attribute
            Attr attr = doc.createAttribute("xmlns");
            attr.setValue(getNamespace());
            rootElement.setAttributeNode(attr);

            // A null id is left out. A non-null value such as 42 becomes <id>42</id>.
            if (getChannelId() != null) {
                Element idElement = doc.createElement("id");
                rootElement.appendChild(idElement);
                idElement.appendChild(doc.createTextNode(String.valueOf(getChannelId())));
            }
            // name and channelKey are written whenever they are non-null, even when empty.
            // imageUrl, desc and subscriptionStatus below also need to be non-empty.
            if (getChannelName() != null) {
                childElement = doc.createElement("name");
                rootElement.appendChild(childElement);
                childElement.appendChild(doc.createTextNode(getChannelName()));
            }

            if (getChannelKey() != null) {
                childElement = doc.createElement("channelKey");
                rootElement.appendChild(childElement);
                childElement.appendChild(doc.createTextNode(getChannelKey()));
            }

            if (getImageUrl() != null && (!getImageUrl().equals(""))) {
                childElement = doc.createElement("imageUrl");
                rootElement.appendChild(childElement);
                childElement.appendChild(doc.createTextNode(getImageUrl()));
            }

            if (getChannelDesc() != null && (!getChannelDesc().equals(""))) {
                childElement = doc.createElement("desc");
                rootElement.appendChild(childElement);
                childElement.appendChild(doc.createTextNode(getChannelDesc()));
            }

            if (getChannelSubscriptionStatus() != null && (!getChannelSubscriptionStatus().equals(""))) {
                childElement = doc.createElement("subscriptionStatus");
                rootElement.appendChild(childElement);
                childElement.appendChild(doc.createTextNode(getChannelSubscriptionStatus()));
            }
            // With id 7 and name "News" set, the result is <channel xmlns="...">, then <id>7</id>
            // and <name>News</name>, then </channel>.
            return toString(doc);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }


        // This path is reached only when the DocumentBuilder cannot be created. Errors during
        // serialization throw a RuntimeException from toString instead of returning an empty
        // string.
        return "";
    }

    private String toString(Document doc) {
        try {
            DOMSource domSource = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            // The XML declaration is left out so the fragment can be embedded inside a stanza.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(domSource, result);
            return writer.toString();
        } catch (Exception ex) {
            throw new RuntimeException("Error converting to String", ex);
        }
    }

    public Integer getChannelId() {
        return channelId;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDeletedBy() {
        return deletedBy;
    }

    public void setDeletedBy(String deletedBy) {
        this.deletedBy = deletedBy;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }


    public List<UserManagement> getAddedUserManagements() {
        return addedUserManagements;
    }

    /**
     * Adds to the end of the list with no duplicate check, so the same user can appear more than
     * once.
     */
    public void addUserManagements(UserManagement addedUserManagements) {
        this.addedUserManagements.add(addedUserManagements);
    }


    public List<UserManagement> getDeletedUserManagements() {
        return deletedUserManagements;
    }

    public void addDeletedUserManagements(UserManagement deletedUserManagements) {
        this.deletedUserManagements.add(deletedUserManagements);
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * Constants keep the mixed case they are declared with, and Enum.valueOf only matches that
     * exact spelling.
     */
    public enum ChannelSubscriptionStatus {Pending, Rejected, subscribed, non_subscribed, Deleted}

    /**
     * The parser turns action text into this enum with valueOf. The text must be exactly
     * transferOwnership or changeAdmins, or an IllegalArgumentException ends parsing.
     */
    public enum Action {transferOwnership, changeAdmins}
}
