/*
 * Base exception for location failures, stamping code 100 in both constructors; subclasses run a
 * constructor from here first and then overwrite the code with their own.
 */
package com.eltevo.saas.serviceModelFactory.dealExceptions;

public class LocationServiceException extends ServiceException {
    private static final int ERROR_CODE = 100;

    public LocationServiceException(final String message) {
        super(message);
        setCode(ERROR_CODE);
    }

    public LocationServiceException() {
        setCode(ERROR_CODE);
    }


}
