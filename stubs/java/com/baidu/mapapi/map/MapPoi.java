package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's point of interest (the SDK is not served by any registry); the
 * stand-in map shows none, so it has no members.
 */
public class MapPoi {
}
