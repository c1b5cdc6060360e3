/*
 * Marks that the app was not allowed the user's location: the parent's code 100 is replaced here
 * by 102.
 */
package com.eltevo.saas.serviceModelFactory.dealExceptions;

/**
 * 没有允许app获取用户的位置信息
 */

public class ClosedLocationServiceException extends LocationServiceException {
    private static final int ERROR_CODE = 102;

    public ClosedLocationServiceException() {
        setCode(ERROR_CODE);
    }
}
