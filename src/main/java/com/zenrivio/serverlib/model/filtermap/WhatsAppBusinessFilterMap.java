/*
 * Binds ten WhatsApp Business paths to WhatsAppBusinessModel by putting one ReflectClassMethod per
 * path into the map passed to map. Every entry carries the same class-name string and differs only
 * in its method name. The compiler checks neither string against the model.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * Uses the same method names as WhatsAppFilterMap, but on WhatsAppBusinessModel. Every key
 * carries the "/business/" prefix so these entries never replace the plain WhatsApp ones in the
 * shared map.
 */
public class WhatsAppBusinessFilterMap implements IFilterMap {
    /**
     * Puts ten paths. checkexistmedialist, checkwhatsapplogin, googlebackupinsert and the two
     * unpack paths are registered only by WhatsAppFilterMap, without a "/business/" form.
     */
    @Override
    public void map(Map<String, ReflectClassMethod> mReflectClassMap) {
        // A new object is needed for each key because the map holds the object itself; setting a
        // second method on this one would also change what "/business/whatsappbackup" points to.
        ReflectClassMethod load = new ReflectClassMethod();
        load.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppBusinessModel");
        load.setMethod("load");
        // "/business/whatsappbackup" calls "load", not a method named after the path.
        mReflectClassMap.put("/business/whatsappbackup", load);

        // From here on, each method name equals its key with the "/business/" prefix removed,
        // unlike the backup entry above.
        ReflectClassMethod whatsapptype = new ReflectClassMethod();
        whatsapptype.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppBusinessModel");
        whatsapptype.setMethod("whatsapptype");
        mReflectClassMap.put("/business/whatsapptype", whatsapptype);

        ReflectClassMethod whatsappisbackup = new ReflectClassMethod();
        whatsappisbackup.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppBusinessModel");
        whatsappisbackup.setMethod("whatsappisbackup");
        mReflectClassMap.put("/business/whatsappisbackup", whatsappisbackup);

        // whatsappmedialist and the next key, newwhatsappmedialist, are separate entries with
        // their own method names, so neither replaces the other in the map.
        ReflectClassMethod whatsappmedialist = new ReflectClassMethod();
        whatsappmedialist.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppBusinessModel");
        whatsappmedialist.setMethod("whatsappmedialist");
        mReflectClassMap.put("/business/whatsappmedialist", whatsappmedialist);


        ReflectClassMethod newwhatsappmedialist = new ReflectClassMethod();
        newwhatsappmedialist.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppBusinessModel");
        newwhatsappmedialist.setMethod("newwhatsappmedialist");
        mReflectClassMap.put("/business/newwhatsappmedialist", newwhatsappmedialist);

        // whatsappcontact is singular, while buildwhatsappcontacts below is a distinct plural key
        // and method; each must be requested by its exact spelling.
        ReflectClassMethod whatsappcontact = new ReflectClassMethod();
        whatsappcontact.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppBusinessModel");
        whatsappcontact.setMethod("whatsappcontact");
        mReflectClassMap.put("/business/whatsappcontact", whatsappcontact);


        ReflectClassMethod checkwhatsappstoragepermmsion = new ReflectClassMethod();
        checkwhatsappstoragepermmsion.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppBusinessModel");
        checkwhatsappstoragepermmsion.setMethod("checkwhatsappstoragepermmsion");
        // Path and method share the spelling "checkwhatsappstoragepermmsion". It must match the
        // model's method and the caller's path exactly as written.
        mReflectClassMap.put("/business/checkwhatsappstoragepermmsion", checkwhatsappstoragepermmsion);

        // The order of the puts does not matter here because every key is different.
        ReflectClassMethod checkwhatsapprestore = new ReflectClassMethod();
        checkwhatsapprestore.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppBusinessModel");
        checkwhatsapprestore.setMethod("checkwhatsapprestore");
        mReflectClassMap.put("/business/checkwhatsapprestore", checkwhatsapprestore);


        // The two build entries close the list, and with them the map gains exactly the ten keys
        // the method comment counts.
        ReflectClassMethod buildwhatsappcontacts = new ReflectClassMethod();
        buildwhatsappcontacts.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppBusinessModel");
        buildwhatsappcontacts.setMethod("buildwhatsappcontacts");
        mReflectClassMap.put("/business/buildwhatsappcontacts", buildwhatsappcontacts);


        ReflectClassMethod buildwhatsappmediadata = new ReflectClassMethod();
        buildwhatsappmediadata.setClassName("com.zenrivio.droidkit.model.whatsapp.WhatsAppBusinessModel");
        buildwhatsappmediadata.setMethod("buildwhatsappmediadata");
        mReflectClassMap.put("/business/buildwhatsappmediadata", buildwhatsappmediadata);

    }
}
