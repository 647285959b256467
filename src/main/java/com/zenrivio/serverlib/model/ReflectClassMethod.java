/*
 * Pairs a fully qualified class name with a method name, both as plain strings. The filter maps
 * fill these and store each one under a path key, and nothing checks either string when it is set.
 */
package com.zenrivio.serverlib.model;

/**
 * A route's model class name and the method name the model switches on.
 */
public class ReflectClassMethod {
    private String className;
    private String method;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
