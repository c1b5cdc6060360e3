/*
 * Root of the service exceptions, holding an integer code that stays 0 unless a subclass or
 * same-package code sets it through the protected setter.
 */
package com.eltevo.saas.serviceModelFactory.dealExceptions;

/**
 * 用于与ServiceFactory交互的异常
 */
public class ServiceException extends Exception {
    private int code;

    public int getCode() {
        return this.code;
    }

    protected void setCode(int code) {
        this.code = code;
    }

    public ServiceException() {
        super();
    }

    public ServiceException(final String msg) {
        super(msg);
    }
}
