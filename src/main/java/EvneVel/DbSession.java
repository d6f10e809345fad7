package EvneVel;

/**
 * A session with a destination database.
 */
public interface DbSession
{
    DbConnection getConnection();
}
