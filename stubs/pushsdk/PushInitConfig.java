/*
 * Stand-in for the push SDK's pushsdk.PushInitConfig: enabled turns the SDK on, verbose its log.
 */
package pushsdk;

public final class PushInitConfig {
    public boolean enabled;
    public boolean verbose;
}
