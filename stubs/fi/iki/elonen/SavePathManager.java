/*
 * Stand-in for the SavePathManager of the modified NanoHTTPD that the app was built on (no registry
 * serves that fork). It holds the app's callbacks that say where an upload is written.
 */
package fi.iki.elonen;

import com.zenrivio.lambdainterfacelib.IFunction;

import java.io.OutputStream;
import java.util.Map;

public class SavePathManager {
    private static final SavePathManager instance = new SavePathManager();
    private volatile IFunction<Map<String, String>, String> savePathFunction;
    private volatile IFunction<String, OutputStream> whatsAppCallBack;

    public static SavePathManager getInstance() {
        return instance;
    }

    /**
     * The function gets "uri", the query parameters and the request headers, and returns the path
     * to write the upload to. A later call replaces the earlier function.
     */
    public void register(IFunction<Map<String, String>, String> function) {
        this.savePathFunction = function;
    }

    /**
     * Opens the stream for a destination under the other app's data folder; may return null.
     */
    public void setWhatsAppCallBack(IFunction<String, OutputStream> callBack) {
        this.whatsAppCallBack = callBack;
    }

    String getSavePath(Map<String, String> params) {
        IFunction<Map<String, String>, String> function = savePathFunction;
        return function == null ? null : function.apply(params);
    }

    OutputStream openWhatsApp(String path) {
        IFunction<String, OutputStream> callBack = whatsAppCallBack;
        return callBack == null ? null : callBack.apply(path);
    }
}
