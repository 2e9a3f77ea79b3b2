package game.storage;

/**
 * Base of the grid fillers.
 */
public abstract class StorageBase
{
}
