/*
 * Stand-in for the push SDK's answer to a notification arrival (obfuscated z0.b_2). The receiver
 * base returns null for it, and so does the app's receiver; no member is read.
 */
package z0;

public class b_2 {
}
