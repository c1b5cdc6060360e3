package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's address of a fix (the SDK is not served by any registry):
 * the parts LocationClient takes from the platform Geocoder.
 */
public final class Address {
    public final String district;
    public final String street;
    public final String streetNumber;

    Address(String district, String street, String streetNumber) {
        this.district = district;
        this.street = street;
        this.streetNumber = streetNumber;
    }
}
