/*
 * Registers WhatsApp request paths in a map that the caller passes in. Each key maps to a
 * ReflectClassMethod that names the same model class and one method. The method only writes into
 * that map and returns nothing, so the caller owns the map and decides when, and in what order,
 * filter maps fill it. Map.put replaces any earlier value under the same key, so whichever put of
 * a key runs last decides its target. All fifteen keys here are distinct, so none replaces another
 * within this method.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * Routes unprefixed WhatsApp paths to WhatsAppModel. These keys have no prefix, so the business
 * map must keep its "/business/" form to avoid overwriting them.
 */
public class WhatsAppFilterMap implements IFilterMap {
    /**
     * Adds fifteen entries, one ReflectClassMethod per key. A null map throws NullPointerException
     * at the first put, before anything is stored. Calling it twice on the same map leaves the
     * same fifteen keys, each holding a new object.
     */
    @Override
    public void map(Map<String, ReflectClassMethod> mReflectClassMap) {
        // Every entry gets its own ReflectClassMethod and none is shared between keys, so changing
        // the object behind one path leaves the other paths untouched.
        ReflectClassMethod load = new ReflectClassMethod();
        // The class name is a plain string repeated in every entry, so the compiler cannot check
        // it. A misspelt or renamed class must be changed in all fifteen places.
        load.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppModel");
        load.setMethod("load");
        // "/whatsappbackup" calls "load". Every other key here ends in its method's name.
        mReflectClassMap.put("/whatsappbackup", load);

        ReflectClassMethod whatsapptype = new ReflectClassMethod();
        whatsapptype.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppModel");
        whatsapptype.setMethod("whatsapptype");
        mReflectClassMap.put("/whatsapptype", whatsapptype);

        ReflectClassMethod whatsappisbackup = new ReflectClassMethod();
        whatsappisbackup.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppModel");
        whatsappisbackup.setMethod("whatsappisbackup");
        mReflectClassMap.put("/whatsappisbackup", whatsappisbackup);

        ReflectClassMethod whatsappmedialist = new ReflectClassMethod();
        whatsappmedialist.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppModel");
        whatsappmedialist.setMethod("whatsappmedialist");
        mReflectClassMap.put("/whatsappmedialist", whatsappmedialist);


        // This key stands on its own beside "/whatsappmedialist" and has its own method name, even
        // though one name contains the other.
        ReflectClassMethod newwhatsappmedialist = new ReflectClassMethod();
        newwhatsappmedialist.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppModel");
        newwhatsappmedialist.setMethod("newwhatsappmedialist");
        mReflectClassMap.put("/newwhatsappmedialist", newwhatsappmedialist);

        ReflectClassMethod checkexistmedialist = new ReflectClassMethod();
        checkexistmedialist.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppModel");
        checkexistmedialist.setMethod("checkexistmedialist");
        // "/checkexistmedialist" has no "/business/" counterpart. The same holds for
        // "/checkwhatsapplogin", "/googlebackupinsert" and both unpack paths below.
        mReflectClassMap.put("/checkexistmedialist", checkexistmedialist);


        // Both fields are set before the put, so each target is complete when it enters the map.
        ReflectClassMethod whatsappcontact = new ReflectClassMethod();
        whatsappcontact.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppModel");
        whatsappcontact.setMethod("whatsappcontact");
        mReflectClassMap.put("/whatsappcontact", whatsappcontact);


        ReflectClassMethod checkwhatsappstoragepermmsion = new ReflectClassMethod();
        checkwhatsappstoragepermmsion.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppModel");
        checkwhatsappstoragepermmsion.setMethod("checkwhatsappstoragepermmsion");
        // Path and method share the spelling "checkwhatsappstoragepermmsion", so both must match
        // the model and the caller exactly.
        mReflectClassMap.put("/checkwhatsappstoragepermmsion", checkwhatsappstoragepermmsion);

        ReflectClassMethod checkwhatsapprestore = new ReflectClassMethod();
        checkwhatsapprestore.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppModel");
        checkwhatsapprestore.setMethod("checkwhatsapprestore");
        mReflectClassMap.put("/checkwhatsapprestore", checkwhatsapprestore);

        ReflectClassMethod checkwhatsapplogin = new ReflectClassMethod();
        checkwhatsapplogin.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppModel");
        checkwhatsapplogin.setMethod("checkwhatsapplogin");
        mReflectClassMap.put("/checkwhatsapplogin", checkwhatsapplogin);


        ReflectClassMethod buildwhatsappcontacts = new ReflectClassMethod();
        buildwhatsappcontacts.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppModel");
        buildwhatsappcontacts.setMethod("buildwhatsappcontacts");
        mReflectClassMap.put("/buildwhatsappcontacts", buildwhatsappcontacts);


        ReflectClassMethod buildwhatsappmediadata = new ReflectClassMethod();
        buildwhatsappmediadata.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppModel");
        buildwhatsappmediadata.setMethod("buildwhatsappmediadata");
        mReflectClassMap.put("/buildwhatsappmediadata", buildwhatsappmediadata);


        ReflectClassMethod googlebackupinsert = new ReflectClassMethod();
        googlebackupinsert.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppModel");
        googlebackupinsert.setMethod("googlebackupinsert");
        // "/googlebackupinsert" ends in the method name like the others, but it is put only by
        // this map.
        mReflectClassMap.put("/googlebackupinsert", googlebackupinsert);

        ReflectClassMethod unpackwhatsapp = new ReflectClassMethod();
        unpackwhatsapp.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppModel");
        unpackwhatsapp.setMethod("unpackwhatsapp");
        // "/unpackwhatsappstatus" starts with this key. Lookup is by the whole key, so the two
        // entries never clash.
        mReflectClassMap.put("/unpackwhatsapp", unpackwhatsapp);

        ReflectClassMethod unpackwhatsappstatus = new ReflectClassMethod();
        unpackwhatsappstatus.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppModel");
        unpackwhatsappstatus.setMethod("unpackwhatsappstatus");
        // Since every key is distinct, the order of these blocks changes nothing in the finished
        // map.
        mReflectClassMap.put("/unpackwhatsappstatus", unpackwhatsappstatus);
    }
}
