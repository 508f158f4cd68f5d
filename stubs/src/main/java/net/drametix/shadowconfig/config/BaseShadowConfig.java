// Stand-in for ShadowConfig's BaseShadowConfig: holds the current config object and saves it.
package net.drametix.shadowconfig.config;

public abstract class BaseShadowConfig<T> {
    public abstract T getCurrentConfig();

    /** Saves the config's public fields; the given object becomes the current config. */
    public abstract void rewrite(T config);
}
