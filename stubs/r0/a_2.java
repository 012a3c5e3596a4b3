/*
 * Stand-in for the push SDK's action listener (obfuscated r0.a_2): told the result code of a push
 * on/off request once the push service has answered it.
 */
package r0;

public interface a_2 {
    void a(int state);
}
