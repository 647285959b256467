/*
 * Acts as a process-wide singleton that keeps the latest ProgressData per task and posts each
 * update on EventBus. A transfer task calls post for each step; post checks the cancelled set, and
 * for a cancelled task it marks the data failed, stores it, posts it, and then throws, which ends
 * the worker. cancel adds a group or task id to that set, and retry removes the ids, resets
 * unfinished tasks to running and re-enqueues a stored receive ask through PhoneService. Receive
 * groups get their entries in advance from generateReceiveGroupProgressData; send tasks first
 * appear on their first post.
 */
package com.zenrivio.droidkit.cache.transfer;

import android.text.TextUtils;

import com.zenrivio.droidkit.cmodel.transfer.WriteTransferRecord;
import com.zenrivio.droidkit.daemonservice.PhoneService;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.taskenum.TaskEnum;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the latest progress of each transfer task and posts it on EventBus. Tasks of a group share
 * its group id; a cancelled group or task makes the next progress of it throw
 * CancellationException, which stops a running upload (the server's parseBody) or download
 * (PhoneService).
 */
public class TransferProgressCacheManager {
    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile TransferProgressCacheManager instance;
    /**
     * Keeps insertion order, which getGroup relies on; because the map itself is not thread-safe,
     * every access is wrapped in synchronized on it.
     */
    private final Map<String, ProgressData> progressMap = new LinkedHashMap<>();
    /**
     * The accepted asks by group id, so that a receive group can be started again.
     */
    private final Map<String, TransferAsk> asks = new ConcurrentHashMap<>();
    /**
     * Holds group ids and task ids in one set, so the same id string should not be used for both a
     * group and a task.
     */
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    public static TransferProgressCacheManager getInstance() {
        if (instance == null) {
            synchronized (TransferProgressCacheManager.class) {
                if (instance == null) {
                    instance = new TransferProgressCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Progress of a cancelled group or task is posted as failed, and throws.
     */
    public void post(ProgressData progressData) {
        // Keys by memberId, falling back to path; when both are null the update is posted but not
        // stored.
        String key = progressData.getMemberId() != null ? progressData.getMemberId() : progressData.getPath();
        // Example: after cancel("g1", null), a post with groupId "g1" and memberId "g1_0" finds
        // "g1" in the set, so stop is true.
        boolean stop = isCancelled(progressData.getGroupId(), progressData.getMemberId());
        if (stop) {
            progressData.setTaskEnum(TaskEnum.failed);
        }
        if (key != null) {
            synchronized (progressMap) {
                progressMap.put(key, progressData);
            }
        }
        // Posts before throwing, so subscribers still see the failed state of a cancelled task.
        EventBus.getDefault().post(progressData);
        if (stop) {
            throw new CancellationException("transfer cancelled");
        }
    }

    public boolean isCancelled(String groupId, String memberId) {
        return (groupId != null && cancelled.contains(groupId)) || (memberId != null && cancelled.contains(memberId));
    }

    /**
     * At start: a transfer still marked running in the records was cut off by the app's end and
     * counts as failed.
     */
    public void updateTransferRecord() {
        new WriteTransferRecord().failRunningRecords();
    }

    /**
     * One receive entry per file of an accepted ask, under its group id, for post to update.
     */
    public void generateReceiveGroupProgressData(TransferAsk transferAsk) {
        // A null file list leaves no ask stored, so retry for that group will not download again.
        if (transferAsk.getDownloadDatas() == null) {
            return;
        }
        // Replaces any earlier ask with the same group id.
        asks.put(transferAsk.getGroupId(), transferAsk);
        int index = 0;
        for (DownloadData downloadData : transferAsk.getDownloadDatas()) {
            ProgressData progressData = new ProgressData();
            progressData.setType(ProgressDataType.receive);
            progressData.setTaskEnum(TaskEnum.running);
            progressData.setGroupId(transferAsk.getGroupId());
            // Task ids are the group id plus the file's position: files of group "g1" become
            // "g1_0", "g1_1" and so on, in list order.
            progressData.setMemberId(transferAsk.getGroupId() + "_" + index++);
            progressData.setFileName(downloadData.getName());
            progressData.setCategory(downloadData.getFileType());
            progressData.setContentLength(downloadData.getSize());
            synchronized (progressMap) {
                progressMap.put(progressData.getMemberId(), progressData);
            }
        }
    }

    public ProgressData get(String memberId) {
        synchronized (progressMap) {
            return progressMap.get(memberId);
        }
    }

    /**
     * The tasks of the group (all of it, or the one task taskId when given), in the order they came.
     */
    public List<ProgressData> getGroup(String groupId, String taskId) {
        List<ProgressData> group = new ArrayList<>();
        synchronized (progressMap) {
            for (ProgressData progressData : progressMap.values()) {
                // groupId must not be null, since equals is called on it; a null taskId selects
                // the whole group.
                if (groupId.equals(progressData.getGroupId()) && (taskId == null || taskId.equals(progressData.getMemberId()))) {
                    group.add(progressData);
                }
            }
        }
        return group;
    }

    /**
     * Stops the group's running tasks (or the one task); false when none is known.
     */
    public boolean cancel(String groupId, String taskId) {
        // Looks up the entries before marking anything, so an unknown id leaves the cancelled set
        // unchanged.
        List<ProgressData> group = getGroup(groupId, taskId);
        if (group.isEmpty()) {
            return false;
        }
        // Marks only one id: the task when taskId is given, else the group, so other tasks of the
        // group keep running.
        cancelled.add(TextUtils.isEmpty(taskId) ? groupId : taskId);
        for (ProgressData progressData : group) {
            // Finished tasks keep their state; only running ones are switched to failed and posted
            // at once.
            if (progressData.getTaskEnum() == TaskEnum.running) {
                progressData.setTaskEnum(TaskEnum.failed);
                EventBus.getDefault().post(progressData);
            }
        }
        return true;
    }

    /**
     * Lets the group (or the one task) run again: its unfinished tasks are running again and a
     * received group is downloaded again; a sent one waits for the sender's new upload. False when
     * none is known.
     */
    public boolean retry(String groupId, String taskId) {
        List<ProgressData> group = getGroup(groupId, taskId);
        if (group.isEmpty()) {
            return false;
        }
        // Clears both the group mark and every selected task's mark, since cancel may have added
        // either.
        cancelled.remove(groupId);
        for (ProgressData progressData : group) {
            cancelled.remove(progressData.getMemberId());
            // Any task not yet succeeded, including one still running, restarts from 0 bytes.
            if (progressData.getTaskEnum() != TaskEnum.succeed) {
                progressData.setTaskEnum(TaskEnum.running);
                progressData.setCurrentLength(0);
                EventBus.getDefault().post(progressData);
            }
        }
        TransferAsk ask = asks.get(groupId);
        // Only receive groups have a stored ask; a contact ask is not re-enqueued here.
        if (ask != null && !"contact".equals(ask.getFileType())) {
            PhoneService.enqueueWork(FastTransJson.toJson(ask));
        }
        return true;
    }
}
