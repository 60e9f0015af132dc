/*
 * Carries the picked area between the two school screens as a Serializable extra, through plain
 * getters and setters that check nothing. Each field starts as an empty string, so a part never
 * set reads as empty rather than null.
 */
package com.nordaza.code.model.entity;

import com.nordaza.code.base.BaseModel;

/**
 * The area picked in SchoolAddressActivity, handed to SchoolNameActivity as the "city_msg" extra.
 * type is the picked area's level, which the school list request is built from.
 */
public class CityAndSchool extends BaseModel {
    /**
     * Display names of the three area levels; the setters accept any value, and a null passed in
     * replaces the empty default.
     */
    private String province = "";
    private String city = "";
    private String county = "";
    private String areaId = "";
    private String type = "";
    /**
     * Ids matching the names above; nothing keeps a name and its id in step, so callers must set
     * both.
     */
    private String provinceid = "";
    private String cityid = "";
    private String countyid = "";

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProvinceid() {
        return provinceid;
    }

    public void setProvinceid(String provinceid) {
        this.provinceid = provinceid;
    }

    public String getCityid() {
        return cityid;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public String getCountyid() {
        return countyid;
    }

    public void setCountyid(String countyid) {
        this.countyid = countyid;
    }
}
