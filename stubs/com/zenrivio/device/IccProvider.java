/*
 * Stand-in for the device's SIM phone book (authority icc: content://icc/adn and
 * content://icc/adn/subId/<id>, one SIM): rows of _id, name, number, emails, anrs and
 * additionalNumber. Its rows are added with insert, as on the device.
 */
package com.zenrivio.device;

public class IccProvider extends TableProvider {
    @Override
    protected String[] schema() {
        // Insert writes the name column straight from the values here, while the platform's SIM
        // provider reads the values tag and number.
        return new String[]{
                "CREATE TABLE adn (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, emails TEXT, anrs TEXT, additionalNumber TEXT)",
        };
    }

    @Override
    protected String[][] paths() {
        return new String[][]{{"adn", "adn", "adn"}};
    }
}
