/*
 * Both migration steps return at once without touching any database.
 */
package com.zenrivio.droidkit.sqlite;

/**
 * Moves transfer records of an older database into the current tables; this build has no older
 * records.
 */
public class MigrateDb {

    public void migrateSession() {
    }

    public void migrateHistory() {
    }
}
