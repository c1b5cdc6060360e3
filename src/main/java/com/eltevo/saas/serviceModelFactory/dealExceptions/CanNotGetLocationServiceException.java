/*
 * Marks a failure to obtain location information: the parent constructor sets code 100, and this
 * constructor then replaces it with 101.
 */
package com.eltevo.saas.serviceModelFactory.dealExceptions;

/**
 * 无法获取地址信息
 */
public class CanNotGetLocationServiceException extends LocationServiceException {

    private static final int ERROR_CODE = 101;

    public CanNotGetLocationServiceException() {
        setCode(ERROR_CODE);
    }

}
