package config;

/**
 * Resolver settings of the HttpDNS SDK (smallest compiling form; the httpdns area owns it).
 */
public class ResolverConfig {
}
