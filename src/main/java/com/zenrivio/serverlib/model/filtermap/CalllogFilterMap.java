/*
 * Registers the call log routes on the CallLogModel class name for listing, deleting, inserting
 * and erasing entries.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * 通话记录 对应请求映射类
 */
public class CalllogFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> dict) {
        //获取通话记录列表
        ReflectClassMethod callloglist=new ReflectClassMethod();
        callloglist.setClassName("com.zenrivio.droidkit.model.calllog.CallLogModel");
        callloglist.setMethod(Operation.list);
        dict.put("/callloglist",callloglist);

        //删除通话记录
        ReflectClassMethod deletecalllog=new ReflectClassMethod();
        deletecalllog.setClassName("com.zenrivio.droidkit.model.calllog.CallLogModel");
        deletecalllog.setMethod(Operation.delete);
        dict.put("/deletecalllog",deletecalllog);

        //添加通话记录
        ReflectClassMethod insertcalllog=new ReflectClassMethod();
        // insert is also the method of /insertcalendarevent; only the class name separates the
        // two.
        insertcalllog.setClassName("com.zenrivio.droidkit.model.calllog.CallLogModel");
        insertcalllog.setMethod(Operation.insert);
        dict.put("/insertcalllog",insertcalllog);

        //清空通话记录
        ReflectClassMethod erasecalllog=new ReflectClassMethod();
        // /erasecalllog and /deletecalllog map to erase and delete, the same split as the calendar
        // routes.
        erasecalllog.setClassName("com.zenrivio.droidkit.model.calllog.CallLogModel");
        erasecalllog.setMethod(Operation.erase);
        dict.put("/erasecalllog",erasecalllog);
    }
}
