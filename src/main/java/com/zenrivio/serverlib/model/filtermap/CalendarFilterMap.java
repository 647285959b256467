/*
 * Registers the calendar routes on the CalendarModel class name: calendars, events, and event
 * delete, update and insert, plus erasing the calendar.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * 日历 对应请求映射类
 */
public class CalendarFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> dict) {
        //获取日历列表
        ReflectClassMethod calendarlist=new ReflectClassMethod();
        calendarlist.setClassName("com.zenrivio.droidkit.model.calendar.CalendarModel");
        // The calendar list is served by the albumList method, the same name AudioFilterMap uses
        // for /audioalbumlist.
        calendarlist.setMethod(Operation.albumList);
        dict.put("/calendarlist",calendarlist);

        //获取日历事件列表
        ReflectClassMethod calendarevent=new ReflectClassMethod();
        calendarevent.setClassName("com.zenrivio.droidkit.model.calendar.CalendarModel");
        // list returns events, not calendars, on this class.
        calendarevent.setMethod(Operation.list);
        dict.put("/calendarevent",calendarevent);

        //删除日历事件
        ReflectClassMethod deletecalendarevent=new ReflectClassMethod();
        deletecalendarevent.setClassName("com.zenrivio.droidkit.model.calendar.CalendarModel");
        deletecalendarevent.setMethod(Operation.delete);
        dict.put("/deletecalendarevent",deletecalendarevent);

        //更新日历事件
        ReflectClassMethod updatecalendarevent=new ReflectClassMethod();
        updatecalendarevent.setClassName("com.zenrivio.droidkit.model.calendar.CalendarModel");
        updatecalendarevent.setMethod(Operation.update);
        // update is used only by this entry among the shown route tables.
        dict.put("/updatecalendarevent",updatecalendarevent);

        //添加日历事件
        ReflectClassMethod insertcalendarevent=new ReflectClassMethod();
        insertcalendarevent.setClassName("com.zenrivio.droidkit.model.calendar.CalendarModel");
        insertcalendarevent.setMethod(Operation.insert);
        dict.put("/insertcalendarevent",insertcalendarevent);

        //清空日历
        ReflectClassMethod erasecalendar=new ReflectClassMethod();
        // erase and delete are distinct methods: /erasecalendar uses erase, while
        // /deletecalendarevent uses delete.
        erasecalendar.setClassName("com.zenrivio.droidkit.model.calendar.CalendarModel");
        erasecalendar.setMethod(Operation.erase);
        dict.put("/erasecalendar",erasecalendar);
    }
}
