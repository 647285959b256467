/*
 * Adds nine contact routes to the shared path map, all pointing at one contact model class and
 * differing only in the method name. Paths and method names do not always agree, so this map is
 * where a path is tied to its method.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class ContactFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {
        // The variable is reassigned to a new instance for each entry rather than changed in
        // place. The map keeps the reference, so changing one shared object would also change
        // every earlier entry.
        ReflectClassMethod contactmodel = new ReflectClassMethod();
        contactmodel.setClassName("com.zenrivio.droidkit.model.contact.ContactModel");
        contactmodel.setMethod("list");
        classMethodMap.put("/contactlist", contactmodel);

        contactmodel = new ReflectClassMethod();
        contactmodel.setClassName("com.zenrivio.droidkit.model.contact.ContactModel");
        contactmodel.setMethod("delete");
        // The path "/delcontact" resolves to the method "delete". A request for "/deletecontact"
        // finds no entry, and getRouteFilter returns null for it.
        classMethodMap.put("/delcontact", contactmodel);

        contactmodel = new ReflectClassMethod();
        contactmodel.setClassName("com.zenrivio.droidkit.model.contact.ContactModel");
        contactmodel.setMethod("insert");
        classMethodMap.put("/insertcontact", contactmodel);

        contactmodel = new ReflectClassMethod();
        contactmodel.setClassName("com.zenrivio.droidkit.model.contact.ContactModel");
        contactmodel.setMethod("update");
        classMethodMap.put("/updatecontact", contactmodel);

        contactmodel = new ReflectClassMethod();
        contactmodel.setClassName("com.zenrivio.droidkit.model.contact.ContactModel");
        contactmodel.setMethod("preview");
        // "/contactheadimage" is served by "preview", not by a method named after the path.
        classMethodMap.put("/contactheadimage", contactmodel);

        contactmodel = new ReflectClassMethod();
        contactmodel.setClassName("com.zenrivio.droidkit.model.contact.ContactModel");
        contactmodel.setMethod("erase");
        classMethodMap.put("/erasecontact", contactmodel);

        contactmodel = new ReflectClassMethod();
        contactmodel.setClassName("com.zenrivio.droidkit.model.contact.ContactModel");
        contactmodel.setMethod("exportvcf");
        classMethodMap.put("/exportvcf", contactmodel);

        contactmodel = new ReflectClassMethod();
        contactmodel.setClassName("com.zenrivio.droidkit.model.contact.ContactModel");
        contactmodel.setMethod("importvcf");
        classMethodMap.put("/importvcf", contactmodel);

        contactmodel = new ReflectClassMethod();
        contactmodel.setClassName("com.zenrivio.droidkit.model.contact.ContactModel");
        contactmodel.setMethod("simcontact");
        classMethodMap.put("/simcontact", contactmodel);
    }
}
