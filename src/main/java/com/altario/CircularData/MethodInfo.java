/*
 * Plain holder of a call's class name, target object, method name and arguments.
 */
package com.altario.CircularData;

/**
 * A web-service call recorded so that it can be replayed by reflection once the session is
 * authorized again. The arguments are kept under the two names its readers use.
 */
public class MethodInfo {
    public String className;
    public Object target;
    public String methodName;
    public Object[] args;
    public Object[] parameter;

    public MethodInfo(String className, Object target, String methodName, Object[] args) {
        this.className = className;
        this.target = target;
        this.methodName = methodName;
        this.args = args;
        // parameter and args refer to the same array, so changing an element through one shows
        // through the other; assigning a new array to one field does not change the other.
        this.parameter = args;
    }
}
