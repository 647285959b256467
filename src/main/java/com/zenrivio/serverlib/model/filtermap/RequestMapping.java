/*
 * Builds one process-wide route table from path to class and method name by running every filter
 * map over a single HashMap. It then answers lookups by exact path. The table is filled once,
 * inside the lazily created singleton's constructor, and is only read afterwards.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestMapping {

    // 用Map去包装方法

    private static volatile RequestMapping instance = null;
    /**
     * Written only inside the constructor; after that, getRouteFilter only reads it.
     */
    private Map<String, ReflectClassMethod> classPool;

    // 获取单例的
    public static RequestMapping getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // racing threads from both constructing it. Because the field is volatile, readers see the
        // map already filled.
        if (instance == null) {
            synchronized (RequestMapping.class) {
                if (instance == null) {
                    instance = new RequestMapping();
                }
            }
        }
        return instance;
    }

    private RequestMapping() {
        classPool = new HashMap<>();
        // Init must run after classPool is created, since every filter map writes into it.
        Init();
    }

    private void Init() {
        List<IFilterMap> filterMaps = new ArrayList<>();
        filterMaps.add(new ConnectionFilterMap());
        filterMaps.add(new PhotoFilterMap());
        filterMaps.add(new VideoFilterMap());
        filterMaps.add(new FileFilterMap());
        filterMaps.add(new AudioFilterMap());
        filterMaps.add(new ContactFilterMap());
        filterMaps.add(new MessageFilterMap());
        filterMaps.add(new ApkFilterMap());

        filterMaps.add(new CalllogFilterMap());
        filterMaps.add(new AirMediaFilterMap());
        filterMaps.add(new DeviceFilterMap());
        filterMaps.add(new RingtoneFilterMap());

        filterMaps.add(new CalendarFilterMap());
        filterMaps.add(new PermissionFilterMap());

        filterMaps.add(new SdcardFileFilterMap());

        filterMaps.add(new CloudFilterMap());

        filterMaps.add(new FlyShareFilterMap());
        filterMaps.add(new FactoryResetFilterMap());

        filterMaps.add(new TransferPairFilterMap());
        filterMaps.add(new TransferFileFilterMap());

        //app control
        filterMaps.add(new WhatsAppFilterMap());
        filterMaps.add(new WhatsAppBusinessFilterMap());
        filterMaps.add(new AppControlFilterMap());

        filterMaps.add(new LogCatFilterMap());
        filterMaps.add(new BackupFilterMap());
        filterMaps.add(new RestoreFilterMap());

        filterMaps.add(new TestMessageFilterMap());
        filterMaps.add(new WifiFilterMap());
        filterMaps.add(new QueryFilterMap());

        // Filter maps run in list order and all write into one map. If two of them register the
        // same path, the later one in the list wins.
        for (IFilterMap map : filterMaps) {
            map.map(classPool);
        }
        // Clearing the list only drops the filter map objects; the entries already put into
        // classPool remain.
        filterMaps.clear();
    }

    public ReflectClassMethod getRouteFilter(String url) {
        // Any unregistered path returns null, including a trailing-slash variant such as
        // "/logcat/" or a null url.
        if (classPool.containsKey(url))
            return classPool.get(url);

        return null;
    }
}
