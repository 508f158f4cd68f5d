// Stand-in for ShadowConfig's ConfigSide: which side a config file belongs to.
package net.drametix.shadowconfig.config;

public enum ConfigSide {
    CLIENT,
    SERVER,
    COMMON
}
