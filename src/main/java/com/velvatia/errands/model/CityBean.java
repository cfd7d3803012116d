/*
 * Carries one county with its city and the province, city and county codes, all Strings with
 * getters only; being Serializable lets it travel inside an Intent extra.
 */
package com.velvatia.errands.model;

import java.io.Serializable;

/**
 * 已开通的区县（Common/getOpenArea），随 BaseBean 放进 Intent 传给城市选择页
 */
public class CityBean implements Serializable {
    private String provinceNum;
    private String city;
    private String cityNum;
    private String county;
    private String countyNum;

    public String getProvinceNum() {
        return provinceNum;
    }

    public String getCity() {
        return city;
    }

    public String getCityNum() {
        return cityNum;
    }

    public String getCounty() {
        return county;
    }

    public String getCountyNum() {
        return countyNum;
    }
}
