package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's abstract listener (the SDK is not served by any registry);
 * LocationClient takes it as a BDLocationListener.
 */
public abstract class BDAbstractLocationListener implements BDLocationListener {
}
