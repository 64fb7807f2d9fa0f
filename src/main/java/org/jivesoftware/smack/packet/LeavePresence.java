/*
 * Serializes a presence stanza whose children are replaced by a group element with a leave action,
 * keeping the parent's opening tag.
 */
package org.jivesoftware.smack.packet;

public class LeavePresence extends Presence {
	
	public LeavePresence(Type type) {
		super(type);
	}
	
	@Override
	public String toXML() {
	
		String result = super.toXML();
		// Cuts at the first '>', so every child element the parent serialized is dropped.
		String header = result.substring(0, result.indexOf(">")+1);
		String body= "<group xmlns=\"http://rhmessenger.com/protocol/chat\">\n" +
				"<action>leave</action>\n" +
				"</group>";
		String footer = "</presence>";
		return header + body + footer;
	
	}

}
