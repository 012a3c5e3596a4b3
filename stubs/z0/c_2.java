/*
 * Stand-in for the push SDK's notification message (obfuscated z0.c_2): msgId identifies it, i is
 * the content the app reads when the notification is clicked.
 */
package z0;

import java.io.Serializable;

public class c_2 implements Serializable {
    public long msgId;
    public String i;
}
