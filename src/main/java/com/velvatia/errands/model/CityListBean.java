/*
 * Holds one row of the city picker list; all six fields are set once in the constructor and are
 * only read afterwards.
 */
package com.velvatia.errands.model;

/**
 * 城市选择列表的一行：type "0" 为索引字母行，"1" 为城市行
 */
public class CityListBean {
    private String type;
    private String city;
    private String county;
    private String countryNum;
    private String cityNum;
    private String provinceNum;

    /**
     * All six arguments are Strings, so their order matters: type, city, county, countryNum,
     * cityNum, provinceNum; swapping two still compiles.
     */
    public CityListBean(String type, String city, String county, String countryNum, String cityNum, String provinceNum) {
        this.type = type;
        this.city = city;
        this.county = county;
        this.countryNum = countryNum;
        this.cityNum = cityNum;
        this.provinceNum = provinceNum;
    }

    public String getType() {
        return type;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getCountryNum() {
        return countryNum;
    }

    public String getCityNum() {
        return cityNum;
    }

    public String getProvinceNum() {
        return provinceNum;
    }
}
