// Stand-in for the Tencent location SDK (not available): one position fix with its admin areas.
package com.tencent.map.geolocation;

public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    String getProvince();

    String getCity();

    String getDistrict();
}
