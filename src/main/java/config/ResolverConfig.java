package config;

/** Options of a RecordFactory; the factories in use take none. */
public final class ResolverConfig {
}
