package com.peldaria.enterprise.rest;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

public abstract class RestInterface {
    /* Gets a map of its methods that accept a HashMap as their only parameter.
     */
    public HashMap<String, Method> getRestMethods() {
        HashMap<String, Method> methods = new HashMap<String, Method>();;
        for (Method meth : this.getClass().getMethods()) {
            if (Arrays.equals(meth.getParameterTypes(), new Class[]{HashMap.class}))
                methods.put(meth.getName(), meth);
        }
        return methods;
    }

    /**
     * Passes obj to this object's "get" + objectName method.
     * @return true if the method was found and invoked
     */
    public boolean addObject(String objectName, Object obj) {
        try {
            // The lookup uses the runtime class of obj, so a method declared with a supertype
            // parameter is not found. A null obj lands in the catch and returns false.
            Method m = this.getClass().getMethod("get"+objectName, obj.getClass());
            m.invoke(this, obj);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
