package unnamed;

/**
 * Each canvas holds one (BaseCanvas creates it); no setting is read from it yet.
 */
public final class Settings
{
}
