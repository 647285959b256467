/*
 * Registers thirteen message routes, all on one message model class, so the router can turn a
 * request path into a class and method for a reflective call. Each entry is an independent
 * ReflectClassMethod put under its path. Paths mix lowercase and camel case, and both forms are
 * kept exactly as written.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class MessageFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> classMethodMap) {
        // Each route gets a new instance. Since the map stores references, changing one object in
        // place would rewrite every earlier entry to the last class and method.
        ReflectClassMethod messageModel = new ReflectClassMethod();
        messageModel.setClassName("com.zenrivio.droidkit.model.message.MessageModel");
        messageModel.setMethod("list");
        classMethodMap.put("/messagelist", messageModel);

        messageModel = new ReflectClassMethod();
        messageModel.setClassName("com.zenrivio.droidkit.model.message.MessageModel");
        messageModel.setMethod("newmessagelist");
        classMethodMap.put("/newmessagelist", messageModel);

        messageModel = new ReflectClassMethod();
        messageModel.setClassName("com.zenrivio.droidkit.model.message.MessageModel");
        messageModel.setMethod("delete");
        classMethodMap.put("/deletemessage", messageModel);

        messageModel = new ReflectClassMethod();
        messageModel.setClassName("com.zenrivio.droidkit.model.message.MessageModel");
        messageModel.setMethod("getContactHeaderImage");
        // Keys are case-sensitive HashMap strings, so only "/getContactHeaderImage" with this
        // exact casing matches. A request for "/getcontactheaderimage" yields null from
        // getRouteFilter.
        classMethodMap.put("/getContactHeaderImage", messageModel);

        messageModel = new ReflectClassMethod();
        messageModel.setClassName("com.zenrivio.droidkit.model.message.MessageModel");
        messageModel.setMethod("getMessageAttachment");
        classMethodMap.put("/getMessageAttachment", messageModel);

        messageModel = new ReflectClassMethod();
        messageModel.setClassName("com.zenrivio.droidkit.model.message.MessageModel");
        messageModel.setMethod("isDefaultSMSApp");
        // This route and the next two keep the path and the method name identical, including the
        // camel case.
        classMethodMap.put("/isDefaultSMSApp", messageModel);

        messageModel = new ReflectClassMethod();
        messageModel.setClassName("com.zenrivio.droidkit.model.message.MessageModel");
        messageModel.setMethod("setDefaultSMSApp");
        classMethodMap.put("/setDefaultSMSApp", messageModel);

        messageModel = new ReflectClassMethod();
        messageModel.setClassName("com.zenrivio.droidkit.model.message.MessageModel");
        messageModel.setMethod("resetDefaultSMSApp");
        classMethodMap.put("/resetDefaultSMSApp", messageModel);

        messageModel = new ReflectClassMethod();
        messageModel.setClassName("com.zenrivio.droidkit.model.message.MessageModel");
        messageModel.setMethod("insertmessage");
        classMethodMap.put("/insertmessage", messageModel);

        messageModel = new ReflectClassMethod();
        messageModel.setClassName("com.zenrivio.droidkit.model.message.MessageModel");
        messageModel.setMethod("erase");
        // "/erasemessage" resolves to "erase", the same method name used by the contact and photo
        // model entries. The class name is what keeps these entries apart.
        classMethodMap.put("/erasemessage", messageModel);

        messageModel = new ReflectClassMethod();
        messageModel.setClassName("com.zenrivio.droidkit.model.message.MessageModel");
        messageModel.setMethod("allsms");
        classMethodMap.put("/allsms", messageModel);

        messageModel = new ReflectClassMethod();
        messageModel.setClassName("com.zenrivio.droidkit.model.message.MessageModel");
        messageModel.setMethod("allmms");
        classMethodMap.put("/allmms", messageModel);

        messageModel = new ReflectClassMethod();
        messageModel.setClassName("com.zenrivio.droidkit.model.message.MessageModel");
        messageModel.setMethod("mmsattachment");
        // Registering a path that another filter map has already put replaces that entry.
        // RequestMapping applies all filter maps to one HashMap in list order, so the later one
        // wins.
        classMethodMap.put("/mmsattachment", messageModel);
    }
}
