package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's forward geocoding result (the SDK is not served by any
 * registry); the app asks for none, so it only has the error of a result.
 */
public class GeoCodeResult extends SearchResult {
}
