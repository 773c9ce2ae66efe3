/*
 * A plain Smack Message whose type is set to fc_shoptogether on creation; XMPPService both sends
 * it and builds it from incoming packets.
 */
package com.jalraro.favechic.social.xmpp.shop;

import org.jivesoftware.smack.packet.Message;

public class STMessage extends Message {

    public STMessage() {
        super();
        this.setType(Type.fc_shoptogether);
    }

    @Override
    public String toXML() {
        String xml = super.toXML();
        xml = xml.replace("type=\"chat\"", "type=\"chat\"");

        return xml;
    }
}
