/*
 * Declares an empty class with no fields or methods.
 */
package com.zenrivio.droidkit.model.googlebuf.backup.getdata;

public class BackupZip {
}
