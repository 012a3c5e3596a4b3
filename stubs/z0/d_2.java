/*
 * Stand-in for the push SDK's transparent message as the receiver base hands it to the app
 * (obfuscated z0.d_2): c is the message content. model.TransmissionMessage is the same message with
 * the fields the SDK's tasks read.
 */
package z0;

import java.io.Serializable;

public class d_2 implements Serializable {
    public String c;

    @Override
    public String toString() {
        return "content=" + c;
    }
}
