/*
 * Routes bridge calls to services by reflection. Names map to classes through Register.
 * FindService creates a new instance through the no-argument constructor. Execute finds the action
 * by method name and calls it with the raw argument string.
 */
package com.eltevo.saas.serviceModelFactory;

import com.eltevo.saas.serviceModelFactory.dealExceptions.NotFoundActionException;

import java.lang.reflect.Method;
import java.util.HashMap;

public class ServiceFactory {

    private static HashMap<String, Class> services = new HashMap<>();

    public static void Register(String name, Class type) {
        // A second registration under the same name replaces the first.
        services.put(name, type);
    }

    public static Service FindService(String serviceName) throws Exception {
        Class type = FindServiceType(serviceName);

        if (type == null)
            throw new Exception("服务不存在");

        return (Service) type.newInstance();
    }

    public static ServiceResult Execute(Service context, String action, String args) throws Exception {
        Method method = FindAction(context.getClass(), action);

        // The action receives the argument string as its only parameter; a void action gives null,
        // and exceptions arrive wrapped in InvocationTargetException.
        return (ServiceResult) method.invoke(context, args);
    }


    private static Method FindAction(Class type, String action) throws Exception {

        // Only methods declared in the class itself are searched, so inherited ones such as End
        // cannot be called as actions. The first name match wins, in no fixed order.
        Method[] methods = type.getDeclaredMethods();

        for (Method method : methods) {

            if (action.equals(method.getName()))
                return method;
        }

        throw new NotFoundActionException(action);
    }

    static Class FindServiceType(String name) {

        if (services.containsKey(name))
            return services.get(name);

        return null;
    }
}
