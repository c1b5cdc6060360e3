/*
 * Answers the device query at once with a DriverInfo whose platform is always "android".
 */
package com.eltevo.saas.serviceModelFactory;

import com.eltevo.saas.dataInfo.DriverInfo;

/**
 * 设备相关的内容，这里包括，获取设备平台的属性等，具体看接口
 */

public class DriverService extends Service {
    public ServiceResult get(String actionParams) throws Exception {
        DriverInfo driverInfo= new DriverInfo();
        //目前只返回平台为android
        driverInfo.setPlatform("android");
        return Content(driverInfo);
    }
}
