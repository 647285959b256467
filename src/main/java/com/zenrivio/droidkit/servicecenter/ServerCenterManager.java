/*
 * Creates the model class named by the className parameter through reflection and passes the
 * request to it. Failures turn into null or an error reply.
 */
package com.zenrivio.droidkit.servicecenter;

import com.zenrivio.droidkit.model.common.IModel;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * Hands a routed request to the model its className names.
 */
public class ServerCenterManager {
    private static final String TAG = ServerCenterManager.class.getName();

    /**
     * Returns null when there is no route or the model class is missing, and an error reply when
     * the model throws.
     */
    public ResponseData handler(RequestData requestData) {
        if (requestData.getParameters() == null) {
            return null;
        }
        String className = requestData.getParameters().get("className");
        if (className == null) {
            return null;
        }
        try {
            // The class needs an accessible no-argument constructor. A new model instance is built
            // for every request.
            IModel model = (IModel) Class.forName(className).getDeclaredConstructor().newInstance();
            return model.request(requestData);
        } catch (ClassNotFoundException e) {
            LogMessagerUtil.logERROR(TAG, "no model " + className);
            // The missing class is only logged, and null is returned just as when there is no
            // route.
            return null;
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, className + " failed: " + e);
            e.printStackTrace();
            // This also covers reflection failures, such as a class that is not an IModel or has
            // no usable constructor.
            return new ResponseError().exportFile();
        }
    }
}
