/*
 * Declares the operation names that route tables pair with a handler class; each value is what
 * parseRequest puts into a request's "method" parameter. The filter maps pass these constants to
 * ReflectClassMethod.setMethod, and several handler classes reuse the same name, so a value
 * identifies an action only together with its class name.
 */
package com.zenrivio.serverlib.model;

/**
 * Holds only static final strings and no instance state.
 */
public class Operation {

    /**
     * Each field is a compile-time constant, so Java copies its value into every class that uses
     * it; changing a value needs those classes rebuilt too.
     */
    public final static String boxauth2code = "boxauth2code";

    public final static String pcloudauth2code = "pcloudauth2code";

    public final static String auth2code = "auth2code";
    /**
     * check connect
     */
    public final static String checkconnect="checkconnect";

    /**
     * back connect trust device
     */
    public final static String trustDevice="trustdevice";

    /**
     * flyshare find connect
     */
    public final static String findconnect="findconnect";

    /**
     * back connect
     */
    public final static String adbconnect="adbconnect";

    /**
     * back connect iphone device
     */
    public final static String disphoneconnect="disphoneconnect";


    /**
     * back connect android device
     */
    public final static String phoneconnect="phoneconnect";

    /**
     * transfer ask
     */
    public final static String transferask="transferask";

    /**
     * transfer cancel
     */
    public final static String transfercancel="transfercancel";

    /**
     * transfer retry
     */
    public final static String transferretry="transferretry";

    /**
     * transfer answer
     */
    public final static String transferanswer="transferanswer";

    /**
     * photo path
     */
    public final static String photo="photo";

    /**
     * audio path
     */
    public final static String audio="audio";

    /**
     * video path
     */
    public final static String video="video";
    /**
     * Backs /backup/ringtone, next to photo, audio and video, which name the other media kinds the
     * backup routes select.
     */
    public final static String ringtone="ringtone";
    /**
     * Backs /audioeigenvalue in AudioFilterMap.
     */
    public final static String eigenvalue="eigenvalue";
    /**
     * play and load are the two methods parseGetRequest picks for file requests, and it writes
     * them as string literals, so those literals must stay equal to these values.
     */
    public final static String play="play";

    /**
     * upload
     */
    public final static String upload="upload";

    /**
     * update
     */
    public final static String update="update";

    /**
     * wifi
     */
    public final static String wifi="wifi";

    /**
     * contact path
     */
    public final static String contact="contact";
    public final static String simcontact="simcontact";
    /**
     * Backs /backup/message; contact likewise backs /backup/contact.
     */
    public final static String message="message";
    public final static String zip="zip";
    /**
     * Backs /audiopack, while preparepack is the separate method of /preaudiopack.
     */
    public final static String pack = "pack";
    /**
     * Method of /previewapk and /previewaudio, and written as a literal by parseGetRequest for
     * every filetype-based GET.
     */
    public final static String preview = "preview";
    public final static String download = "download";
    public final static String app = "app";
    /**
     * document and book back /backup/document and /backup/book.
     */
    public final static String document = "document";
    public final static String book = "book";
    /**
     * files and info back /backup/files and /backup/info.
     */
    public final static String files = "files";
    public final static String info = "info";
    /**
     * apk backs /backup/apk and appapk backs /backup/appapk, two distinct methods on the same
     * class.
     */
    public final static String apk = "apk";
    public final static String sharemeapk = "sharemeapk";
    public final static String refreshmedia = "refreshmedia";
    public final static String appapk = "appapk";

    public final static String query = "query";
    public final static String move = "move";
    public final static String copy = "copy";

    public final static String rename = "rename";
    /**
     * Shared by /deleteapk, /deleteaudio, /deletecalendarevent and /deletecalllog.
     */
    public final static String delete = "delete";
    /**
     * Kept apart from delete; it backs /eraseaudio, /erasecalendar and /erasecalllog.
     */
    public final static String erase = "erase";
    /**
     * Set by parseGetRequest for any file request whose category is not play.
     */
    public final static String load = "load";
    public final static String checkexistmedialist = "checkexistmedialist";
    public final static String search = "search";
    public final static String adddevice = "adddevice";

    public final static String reset = "reset";
    public final static String newreset = "newreset";
    public final static String openappinfo = "openappinfo";
    public final static String applist = "applist";

    /**
     * insert
     */
    public final static String insert = "insert";

    /**
     * install
     */
    public final static String install = "install";

    /**
     * 获取联系人中的头像
     */
    public final static String getContactHeaderImage = "getContactHeaderImage";
    /**
     * 获取短信中的图片
     */
    public final static String getMessageAttachment = "getMessageAttachment";

    /**
     * insertvcf
     */
    public final static String importvcf = "importvcf";

    /**
     * export vcf data
     */
    public final static String exportvcf = "exportvcf";

    /**
     * insertmessage
     */
    public final static String insertmessage = "insertmessage";

    /**
     * list
     */
    public final static String list = "list";

    /**
     * delete folder
     */
    public final static String deleteFolder = "deleteFolder";

    /**
     * create folder
     */
    public final static String createfolder = "createfolder";
    public static final String allsms = "allsms";
    public static final String allmms = "allmms";

    /**
     * whatsapp status restore
     */
    public final static String unpackwhatsappstatus = "unpackwhatsappstatus";

    /**
     * whatsapp restore
     */
    public final static String unpackwhatsapp = "unpackwhatsapp";

    /**
     * check whatsapp is restore
     */
    public final static String checkwhatsapprestore = "checkwhatsapprestore";
    /**
     * whatsapp is backup
     */
    public final static String whatsappisbackup = "whatsappisbackup";


    /**
     * calendar
     */
    public final static String calendar = "calendar";

    /**
     * resetDefaultSMSApp
     */
    public final static String resetDefaultSMSApp = "resetDefaultSMSApp";

    /**
     * setDefaultSMSApp
     */
    public final static String setDefaultSMSApp = "setDefaultSMSApp";

    /**
     * isDefaultSMSApp
     */
    public final static String isDefaultSMSApp = "isDefaultSMSApp";

    /**
     * newmessagelist
     */
    public final static String newmessagelist = "newmessagelist";

    /**
     * newwhatsappmedialist
     */
    public final static String newwhatsappmedialist = "newwhatsappmedialist";

    /**
     * whatsappmedialist
     */
    public final static String whatsappmedialist = "whatsappmedialist";

    /**
     * check online
     */
    public final static String checkonline = "checkonline";

    /**
     * reset contact
     */
    public final static String resetContact = "resetcontact";
    /**
     * reset message
     */
    public final static String resetMessage = "resetMessage";
    /**
     * reset calendar
     */
    public final static String resetCalendar = "resetcalendar";
    /**
     * reset calllog
     */
    public final static String resetCallLog = "resetcalllog";

    /**
     * reset storage
     */
    public final static String resetStorage = "resetstorage";
    /**
     * permissionSettings
     */
    public final static String permissionSettings = "permissionSettings";

    /**
     * prepare pack
     */
    public final static String preparepack = "preparepack";

    /**
     * check whatsapp login
     */
    public final static String checkwhatsapplogin = "checkwhatsapplogin";

    /**
     * whatsapp contact
     */
    public final static String whatsappcontact = "whatsappcontact";
    /**
     * whatsapp type
     */
    public final static String whatsapptype = "whatsapptype";

    /**
     * buildwhatsappcontacts
     */
    public final static String buildwhatsappcontacts = "buildwhatsappcontacts";

    /**
     * buildwhatsappmediadata
     */
    public final static String buildwhatsappmediadata = "buildwhatsappmediadata";

    /**
     * check whatsapp storage permmsion
     */
    public final static String checkwhatsappstoragepermmsion = "checkwhatsappstoragepermmsion";

    /**
     * check secondary sdcard settings
     */
    public final static String checksecondarysdcardsettings = "checksecondarysdcardsettings";

    /**
     * get group task
     */
    public final static String getgrouptask = "getgrouptask";

    /**
     * check permission
     */
    public final static String checkpermission = "checkpermission";

    /**
     * media detail
     */
    public final static String mediadetail = "mediadetail";

    /**
     * googlebackupinsert
     */
    public final static String googlebackupinsert = "googlebackupinsert";

    /**
     * album list
     */
    public final static String albumList = "albumList";

    /**
     * mms attachment
     */
    public final static String mmsattachment = "mmsattachment";

    /**
     * call log
     */
    public final static String calllog = "calllog";

    /**
     * 获取分享设备共享列表
     */
    public final static String flyshareindex = "flyshareindex";
}
