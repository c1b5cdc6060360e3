/*
 * Turns a service result into the JSON reply for the page. An exception, if set, takes precedence
 * over data. Errors give flag 0 with the message and a code, and successes give flag 1 with the
 * data.
 */
package com.eltevo.saas.serviceModelFactory;

import com.eltevo.saas.dataInfo.ResponseModel;
import com.eltevo.saas.serviceModelFactory.dealExceptions.ServiceException;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;

public class ServiceResult {

    static final int SYSTEM_ERROR_CODE = 9999;

    private Object data;
    private Exception exception;

    /**
     * Chosen by the compile-time type. Reflection wrappers are unwrapped so the service's own
     * exception sets the code; e.g. ClosedLocationServiceException keeps its ServiceException code
     * instead of 9999.
     */
    public void setData(Exception data) {

        if (data instanceof InvocationTargetException)
            this.exception =(Exception) ((InvocationTargetException) data).getTargetException();
        else
            this.exception = data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String toResult() {
        // Null means nothing is sent now, which is how End() defers the reply.
        if (data == null && exception == null)
            return null;

        ResponseModel result = getResponse();

        Gson gson = new Gson();

        return gson.toJson(result);
    }

    private ResponseModel getResponse() {
        return exception == null ? responseSuccess() : responseError();
    }

    private ResponseModel responseError() {
        ResponseModel response = new ResponseModel();
        response.setFlag(0);
        response.setMessage(exception.getMessage());

        if (exception instanceof ServiceException)
            response.setCode(((ServiceException) exception).getCode());
        else
            response.setCode(SYSTEM_ERROR_CODE);

        return response;
    }

    private ResponseModel responseSuccess() {
        ResponseModel model = new ResponseModel();
        model.setFlag(1);
        model.setData(data);
        return model;
    }
}
