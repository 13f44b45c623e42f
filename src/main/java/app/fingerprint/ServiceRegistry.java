package app.fingerprint;

public class ServiceRegistry<T extends RegistryEntry> {
    /**
     * Static, so these are shared across every type argument.
     */
    public static ServiceRegistry instance;
    public static Registry registry;
}
