/* Stand-in for the aSmack patch of Smack 3.2.1's Message: extra Message.Type values, broadcast flag, bundle and targetUrl. */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;
import java.util.List;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Collection;
import java.util.Iterator;
import java.util.HashSet;
import java.util.Set;
import android.os.Bundle;

public class Message extends Packet
{
    private Type type;
    private String thread;
    private String language;
    private final Set<Subject> subjects;
    private final Set<Body> bodies;
    private Boolean broadcast = Boolean.FALSE;
    private Bundle bundle;
    private String targetURL;
    
    public Message() {
        this.type = Type.normal;
        this.thread = null;
        this.subjects = new HashSet<Subject>();
        this.bodies = new HashSet<Body>();
    }
    
    public Message(final String to) {
        this.type = Type.normal;
        this.thread = null;
        this.subjects = new HashSet<Subject>();
        this.bodies = new HashSet<Body>();
        this.setTo(to);
    }
    
    public Message(final String to, final Type type) {
        this.type = Type.normal;
        this.thread = null;
        this.subjects = new HashSet<Subject>();
        this.bodies = new HashSet<Body>();
        this.setTo(to);
        this.type = type;
    }
    
    public Type getType() {
        return this.type;
    }
    
    public void setType(final Type type) {
        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null.");
        }
        this.type = type;
    }
    
    public String getSubject() {
        return this.getSubject(null);
    }
    
    public String getSubject(final String language) {
        final Subject subject = this.getMessageSubject(language);
        return (subject == null) ? null : subject.subject;
    }
    
    private Subject getMessageSubject(String language) {
        language = this.determineLanguage(language);
        for (final Subject subject : this.subjects) {
            if (language.equals(subject.language)) {
                return subject;
            }
        }
        return null;
    }
    
    public Collection<Subject> getSubjects() {
        return Collections.unmodifiableCollection((Collection<? extends Subject>)this.subjects);
    }
    
    public void setSubject(final String subject) {
        if (subject == null) {
            this.removeSubject("");
            return;
        }
        this.addSubject(null, subject);
    }
    
    public Subject addSubject(String language, final String subject) {
        language = this.determineLanguage(language);
        final Subject messageSubject = new Subject(language, subject);
        this.subjects.add(messageSubject);
        return messageSubject;
    }
    
    public boolean removeSubject(String language) {
        language = this.determineLanguage(language);
        for (final Subject subject : this.subjects) {
            if (language.equals(subject.language)) {
                return this.subjects.remove(subject);
            }
        }
        return false;
    }
    
    public boolean removeSubject(final Subject subject) {
        return this.subjects.remove(subject);
    }
    
    public Collection<String> getSubjectLanguages() {
        final Subject defaultSubject = this.getMessageSubject(null);
        final List<String> languages = new ArrayList<String>();
        for (final Subject subject : this.subjects) {
            if (!subject.equals(defaultSubject)) {
                languages.add(subject.language);
            }
        }
        return Collections.unmodifiableCollection((Collection<? extends String>)languages);
    }
    
    public String getBody() {
        return this.getBody(null);
    }
    
    public String getBody(final String language) {
        final Body body = this.getMessageBody(language);
        return (body == null) ? null : body.message;
    }
    
    private Body getMessageBody(String language) {
        language = this.determineLanguage(language);
        for (final Body body : this.bodies) {
            if (language.equals(body.language)) {
                return body;
            }
        }
        return null;
    }
    
    public Collection<Body> getBodies() {
        return Collections.unmodifiableCollection((Collection<? extends Body>)this.bodies);
    }
    
    public void setBody(final String body) {
        if (body == null) {
            this.removeBody("");
            return;
        }
        this.addBody(null, body);
    }
    
    public Body addBody(String language, final String body) {
        language = this.determineLanguage(language);
        final Body messageBody = new Body(language, body);
        this.bodies.add(messageBody);
        return messageBody;
    }
    
    public boolean removeBody(String language) {
        language = this.determineLanguage(language);
        for (final Body body : this.bodies) {
            if (language.equals(body.language)) {
                return this.bodies.remove(body);
            }
        }
        return false;
    }
    
    public boolean removeBody(final Body body) {
        return this.bodies.remove(body);
    }
    
    public Collection<String> getBodyLanguages() {
        final Body defaultBody = this.getMessageBody(null);
        final List<String> languages = new ArrayList<String>();
        for (final Body body : this.bodies) {
            if (!body.equals(defaultBody)) {
                languages.add(body.language);
            }
        }
        return Collections.unmodifiableCollection((Collection<? extends String>)languages);
    }
    
    public String getThread() {
        return this.thread;
    }
    
    public void setThread(final String thread) {
        this.thread = thread;
    }
    
    public String getLanguage() {
        return this.language;
    }
    
    public void setLanguage(final String language) {
        this.language = language;
    }
    
    private String determineLanguage(String language) {
        language = ("".equals(language) ? null : language);
        if (language == null && this.language != null) {
            return this.language;
        }
        if (language == null) {
            return Packet.getDefaultLanguage();
        }
        return language;
    }
    
    /** Never null: false unless the stanza carries broadcast="true". */
    public Boolean getBroadcast() {
        return this.broadcast;
    }
    
    public void setBroadcast(final boolean broadcast) {
        this.broadcast = broadcast;
    }
    
    /** The children of the stanza's bundle element (e.g. name, role), or null when it has none. */
    public Bundle getBundle() {
        return this.bundle;
    }
    
    public void setBundle(final Bundle bundle) {
        this.bundle = bundle;
    }
    
    public String getTargetURL() {
        return this.targetURL;
    }
    
    public void setTargetURL(final String targetURL) {
        this.targetURL = targetURL;
    }
    
    @Override
    public String toXML() {
        final StringBuilder buf = new StringBuilder();
        buf.append("<message");
        if (this.getXmlns() != null) {
            buf.append(" xmlns=\"").append(this.getXmlns()).append("\"");
        }
        if (this.language != null) {
            buf.append(" xml:lang=\"").append(this.getLanguage()).append("\"");
        }
        if (this.getPacketID() != null) {
            buf.append(" id=\"").append(this.getPacketID()).append("\"");
        }
        if (this.getTo() != null) {
            buf.append(" to=\"").append(StringUtils.escapeForXML(this.getTo())).append("\"");
        }
        if (this.getFrom() != null) {
            buf.append(" from=\"").append(StringUtils.escapeForXML(this.getFrom())).append("\"");
        }
        if (this.type != Type.normal) {
            buf.append(" type=\"").append(this.type).append("\"");
        }
        if (this.broadcast) {
            buf.append(" broadcast=\"true\"");
        }
        buf.append(">");
        final Subject defaultSubject = this.getMessageSubject(null);
        if (defaultSubject != null) {
            buf.append("<subject>").append(StringUtils.escapeForXML(defaultSubject.subject)).append("</subject>");
        }
        for (final Subject subject : this.getSubjects()) {
            if (subject.equals(defaultSubject)) {
                continue;
            }
            buf.append("<subject xml:lang=\"").append(subject.language).append("\">");
            buf.append(StringUtils.escapeForXML(subject.subject));
            buf.append("</subject>");
        }
        final Body defaultBody = this.getMessageBody(null);
        if (defaultBody != null) {
            buf.append("<body>").append(StringUtils.escapeForXML(defaultBody.message)).append("</body>");
        }
        for (final Body body : this.getBodies()) {
            if (body.equals(defaultBody)) {
                continue;
            }
            buf.append("<body xml:lang=\"").append(body.getLanguage()).append("\">");
            buf.append(StringUtils.escapeForXML(body.getMessage()));
            buf.append("</body>");
        }
        if (this.thread != null) {
            buf.append("<thread>").append(this.thread).append("</thread>");
        }
        if (this.type == Type.error) {
            final XMPPError error = this.getError();
            if (error != null) {
                buf.append(error.toXML());
            }
        }
        if (this.bundle != null) {
            buf.append("<bundle xmlns=\"http://rhmessenger.com/protocol/chat\">");
            for (final String key : this.bundle.keySet()) {
                final String value = this.bundle.getString(key);
                if (value != null) {
                    buf.append("<").append(key).append(">").append(StringUtils.escapeForXML(value)).append("</").append(key).append(">");
                }
            }
            buf.append("</bundle>");
        }
        if (this.targetURL != null) {
            buf.append("<targetUrl>").append(StringUtils.escapeForXML(this.targetURL)).append("</targetUrl>");
        }
        buf.append(this.getExtensionsXML());
        buf.append("</message>");
        return buf.toString();
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final Message message = (Message)o;
        if (!super.equals(message)) {
            return false;
        }
        if (this.bodies.size() != message.bodies.size() || !this.bodies.containsAll(message.bodies)) {
            return false;
        }
        Label_0111: {
            if (this.language != null) {
                if (this.language.equals(message.language)) {
                    break Label_0111;
                }
            }
            else if (message.language == null) {
                break Label_0111;
            }
            return false;
        }
        if (this.subjects.size() != message.subjects.size() || !this.subjects.containsAll(message.subjects)) {
            return false;
        }
        if (this.thread != null) {
            if (this.thread.equals(message.thread)) {
                return this.type == message.type;
            }
        }
        else if (message.thread == null) {
            return this.type == message.type;
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        int result = (this.type != null) ? this.type.hashCode() : 0;
        result = 31 * result + this.subjects.hashCode();
        result = 31 * result + ((this.thread != null) ? this.thread.hashCode() : 0);
        result = 31 * result + ((this.language != null) ? this.language.hashCode() : 0);
        result = 31 * result + this.bodies.hashCode();
        return result;
    }
    
    public static class Subject
    {
        private String subject;
        private String language;
        
        private Subject(final String language, final String subject) {
            if (language == null) {
                throw new NullPointerException("Language cannot be null.");
            }
            if (subject == null) {
                throw new NullPointerException("Subject cannot be null.");
            }
            this.language = language;
            this.subject = subject;
        }
        
        public String getLanguage() {
            return this.language;
        }
        
        public String getSubject() {
            return this.subject;
        }
        
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = 31 * result + this.language.hashCode();
            result = 31 * result + this.subject.hashCode();
            return result;
        }
        
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (this.getClass() != obj.getClass()) {
                return false;
            }
            final Subject other = (Subject)obj;
            return this.language.equals(other.language) && this.subject.equals(other.subject);
        }
    }
    
    public static class Body
    {
        private String message;
        private String language;
        
        private Body(final String language, final String message) {
            if (language == null) {
                throw new NullPointerException("Language cannot be null.");
            }
            if (message == null) {
                throw new NullPointerException("Message cannot be null.");
            }
            this.language = language;
            this.message = message;
        }
        
        public String getLanguage() {
            return this.language;
        }
        
        public String getMessage() {
            return this.message;
        }
        
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = 31 * result + this.language.hashCode();
            result = 31 * result + this.message.hashCode();
            return result;
        }
        
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (this.getClass() != obj.getClass()) {
                return false;
            }
            final Body other = (Body)obj;
            return this.language.equals(other.language) && this.message.equals(other.message);
        }
    }
    
    public enum Type
    {
        normal, 
        chat, 
        groupchat, 
        headline, 
        error, 
        ack, 
        ack_b, 
        ack_r, 
        promoted_channel, 
        channel_promo, 
        subscription_request, 
        channel_management, 
        channel_recommendation, 
        channel_deletion;
        
        public static Type fromString(final String name) {
            try {
                return valueOf(name);
            }
            catch (final Exception e) {
                return Type.normal;
            }
        }
    }
}
