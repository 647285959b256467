/*
 * Process-wide singleton that holds file lists under a token until they are claimed. put stores a
 * list only for a new token, and remove returns that list once and drops the token.
 */
package com.zenrivio.droidkit.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackConfig {

    private static volatile PackConfig instance;

    private Map<String, List<String>> filePool = new HashMap<>();


    public static PackConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new PackConfig();
                }
            }
        }
        return instance;
    }

    private PackConfig() {
    }

    /**
     * A duplicate token returns false and leaves the stored list unchanged. A null list can be
     * stored, and remove then returns null, exactly as it does for an unknown token.
     */
    public boolean put(String token, List<String> files) {
        if (filePool.containsKey(token)) {
            return false;
        } else {
            filePool.put(token, files);
            return true;
        }
    }

    public List<String> remove(String token) {
        if (filePool.containsKey(token)) {
            List<String> files = filePool.get(token);
            filePool.remove(token);
            return files;
        }
        return null;
    }
}
