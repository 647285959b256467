package com.zenrivio.droidkit.cmodel.transfer;

import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.DownloadData;

import java.util.List;

/**
 * Writes the transfer records: the peer device, the session and its files. Their tables come with
 * the transfer records list.
 */
public class WriteTransferRecord {

    public void writeDeviceRecord(WifiConnectionData wifiConnectionData) {
        LogMessagerUtil.info(getClass(), "device " + wifiConnectionData.getDeviceName());
    }

    public void writeSessionRecord(ProgressDataType type, String groupId, long totalCount, long totalSize, String fileType,
                                   WifiConnectionData wifiConnectionData) {
        LogMessagerUtil.info(getClass(), type + " session " + groupId + ": " + totalCount + " " + fileType);
    }

    public void writeTransferHistoryRecord(ProgressDataType type, String fileType, String groupId, List<DownloadData> downloadDatas) {
        LogMessagerUtil.info(getClass(), type + " history " + groupId);
    }
}
