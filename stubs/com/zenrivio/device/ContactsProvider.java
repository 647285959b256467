/*
 * Stand-in for the device's contacts provider (authority com.android.contacts, ContactsContract):
 * raw_contacts (with the account that owns each), data (with each row's contact_id) and the
 * contacts view (_id, name_raw_contact_id, display_name from the name row). Each raw contact makes its own contact (contact_id = its _id);
 * deleting a raw contact deletes its data rows. A name row without data1 gets it from its parts.
 */
package com.zenrivio.device;

public class ContactsProvider extends TableProvider {
    private static final String NAME = "'vnd.android.cursor.item/name'";

    @Override
    protected String[] schema() {
        // Raw contacts are never aggregated here, so each one stays its own contact. Deleting a
        // raw contact removes it at once. The platform's contacts provider merges matching raw
        // contacts, and for a caller that is not a sync adapter it only sets deleted = 1.
        return new String[]{
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " deleted INTEGER NOT NULL DEFAULT 0, account_name TEXT, account_type TEXT)",
                "CREATE TRIGGER raw_contact_added AFTER INSERT ON raw_contacts BEGIN"
                        + " UPDATE raw_contacts SET contact_id = new._id WHERE _id = new._id; END",
                "CREATE TABLE data_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT NOT NULL, data1, data2, data3, data4, data5, data6, data7, data8, data9,"
                        + " data10, data11, data12, data13, data14, data15 BLOB)",
                "CREATE TRIGGER raw_contact_removed AFTER DELETE ON raw_contacts BEGIN"
                        + " DELETE FROM data_rows WHERE raw_contact_id = old._id; END",
                "CREATE TRIGGER name_added AFTER INSERT ON data_rows WHEN new.mimetype = " + NAME
                        + " AND new.data1 IS NULL BEGIN UPDATE data_rows SET data1 = trim(ifnull(new.data4 || ' ', '')"
                        + " || ifnull(new.data2 || ' ', '') || ifnull(new.data5 || ' ', '') || ifnull(new.data3 || ' ', '')"
                        + " || ifnull(new.data6, '')) WHERE _id = new._id; END",
                "CREATE VIEW data AS SELECT data_rows.*, raw_contacts.contact_id AS contact_id FROM data_rows"
                        + " JOIN raw_contacts ON raw_contacts._id = data_rows.raw_contact_id",
                "CREATE VIEW contacts AS SELECT contact_id AS _id, _id AS name_raw_contact_id, (SELECT data1 FROM data_rows"
                        + " WHERE raw_contact_id = raw_contacts._id AND mimetype = " + NAME + " LIMIT 1) AS display_name"
                        + " FROM raw_contacts WHERE deleted = 0",
        };
    }

    @Override
    protected String[][] paths() {
        return new String[][]{
                {"raw_contacts", "raw_contacts", "raw_contacts"},
                {"data", "data", "data_rows"},
                {"contacts", "contacts", null},
        };
    }
}
