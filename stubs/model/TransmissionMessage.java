/*
 * Stand-in for the push SDK's model.TransmissionMessage: the transparent message as the push
 * service sends it. It is the z0.d_2 the receiver hands on (content in c), plus the fields the
 * SDK's message task reads. state 0 asks for a receipt, 1 marks the message expired.
 */
package model;

import z0.d_2;

public class TransmissionMessage extends d_2 {
    public int state;
    public long msgId;
    public int targetType;

    // What the service signs: the id and the content, so neither can be changed unnoticed.
    public String getSignContent() {
        return msgId + "|" + c;
    }
}
