/*
 * Maps each service name the page can call to its class in ServiceFactory, inside a static
 * initializer, so the registrations run once, when the class is first initialized. Run starts
 * plugin setup through PluginBootstrap, and because it is a static method, calling it triggers the
 * static block first.
 */
package com.eltevo.saas.serviceModelFactory;

import com.eltevo.saas.plugin.PluginBootstrap;

/**
 * 服务模型注册的服务使用的是注册机制，把所有的service注册进去
 *         service类需要完成的任务 --》继承Service类，并写相应的方法，需要在此添加相应的service
 */
public class Bootstrap {
    static{
        ServiceFactory.Register("webview", WebViewService.class);//Activity生命周期相关
        ServiceFactory.Register("system", SystemService.class);//系统相关
        ServiceFactory.Register("location", LocationService.class);//定位相关
        ServiceFactory.Register("camera", CameraService.class);//相机相关
        ServiceFactory.Register("driver", DriverService.class);//设备相关
        ServiceFactory.Register("imageView", ImageViewService.class);//图片解析相关
        ServiceFactory.Register("file", FileService.class);//文件相关
        ServiceFactory.Register("data", DataService.class);//应用数据相关
        ServiceFactory.Register("sns", SnsService.class);//网络相关
        ServiceFactory.Register("event", EventService.class);//事件
        ServiceFactory.Register("plugin", PluginService.class);//插件
    }
    public static void Run(){
        PluginBootstrap.run();
    }
}
