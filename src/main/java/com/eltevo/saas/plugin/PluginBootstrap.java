/*
 * Maps each plugin name passed to PluginFactory.execute to the class it instantiates. run must be
 * called before execute, since an unregistered name throws. Calling run again re-puts the same
 * eleven mappings, and a name registered twice keeps the later class.
 */
package com.eltevo.saas.plugin;

/**
 * 包功能：PluginBootstrap 插件启动器，每调用一次相当于注册了一个插件
 */

public class PluginBootstrap {
    public static void run() {
        PluginFactory.pluginRegister("demo", DemoPackage.class);
        PluginFactory.pluginRegister("speech",SpeechToTextPackage.class);
        PluginFactory.pluginRegister("finger",CheckCanUseFingerPackage.class);
        PluginFactory.pluginRegister("goodscheck",NFCToTextPackage.class);
        PluginFactory.pluginRegister("getCurrentLocation",GetLocationPackage.class);
        PluginFactory.pluginRegister("housecheck",IntentToMapPackage.class);
        PluginFactory.pluginRegister("classicReading",ClassicReadingPackage.class);
        PluginFactory.pluginRegister("bgpt",BgptPackage.class);
        PluginFactory.pluginRegister("gktx",GKTXPackage.class);
        PluginFactory.pluginRegister("sign", WritePackage.class);
        PluginFactory.pluginRegister("showMap", ShowMapPackage.class);
    }

}
