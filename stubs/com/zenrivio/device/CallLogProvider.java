/*
 * Stand-in for the device's call log provider (authority call_log, CallLog.Calls): the calls table
 * with the columns the app reads and writes.
 */
package com.zenrivio.device;

public class CallLogProvider extends TableProvider {
    @Override
    protected String[] schema() {
        return new String[]{
                "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER,"
                        + " type INTEGER, name TEXT, geocoded_location TEXT)",
        };
    }

    @Override
    protected String[][] paths() {
        return new String[][]{{"calls", "calls", "calls"}};
    }
}
