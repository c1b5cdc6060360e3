/*
 * Raised when a requested service is not found, carrying code 1 and, when given the service name,
 * a message naming it.
 */
package com.eltevo.saas.serviceModelFactory.dealExceptions;

/**
 * 未找到服务的异常
 */
public class NotFoundServiceExceptionn extends ServiceException {
    final int ERROR_CODE = 1;

    public NotFoundServiceExceptionn() {
        setCode(ERROR_CODE);
    }

    public NotFoundServiceExceptionn(final String service) {
        super(String.format("没有找到指定的服务: %s", service));
        setCode(ERROR_CODE);
    }
}
