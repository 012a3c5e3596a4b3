/*
 * Stand-in for the push SDK's core.PushCommand: the base of every command that passes between the
 * app's SDK and the push service (stand-in: pushsdk.PushService). Commands travel as Intent extras.
 */
package core;

import java.io.Serializable;

public abstract class PushCommand implements Serializable {
}
