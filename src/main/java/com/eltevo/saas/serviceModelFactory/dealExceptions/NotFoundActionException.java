/*
 * Raised when a requested action is not found, carrying code 2 and, when given the action name, a
 * message naming it.
 */
package com.eltevo.saas.serviceModelFactory.dealExceptions;

/**
 * 未找到方法的异常
 */
public class NotFoundActionException extends ServiceException {
    /**
     * This is an instance field, but its initializer runs after super() returns and before the
     * constructor body, so setCode sees 2.
     */
    final int ERROR_CODE = 2;

    public NotFoundActionException() {
        setCode(ERROR_CODE);
    }

    public NotFoundActionException(final String action) {
        super(String.format("没有找到指定的方法: %s", action));
        setCode(ERROR_CODE);
    }
}
