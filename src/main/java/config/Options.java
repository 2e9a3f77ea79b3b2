package config;

/**
 * Settings of the data service.
 */
public interface Options {
}
