package settings;

/**
 * The location lookup's client settings: enabled turns the lookup on.
 */
public final class ClientConfig {
    public boolean enabled;
}
