/*
 * Names the three kinds of storage volume that a StorageData entry can report.
 */
package com.zenrivio.protocol.response.device;

public enum EnumStorageKind {
    INTERNAL, SDCARD, SECONDARYSDCARD
}
