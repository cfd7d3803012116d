/*
 * Holds the user's saved addresses as a list of Addres entries, each with contact name and phone,
 * province down to street, a detail line, coordinates and a default flag.
 */
package com.velvatia.errands.model;

import java.util.List;

/**
 * 地址簿（user/searchUserAddressList）的应答
 */
public class SerachAddresBean extends BeseMoel {
    /**
     * getData returns the list itself, so changes made through setIsdefault are seen by every
     * holder of this object.
     */
    private List<Addres> data;

    public List<Addres> getData() {
        return data;
    }

    public static class Addres {
        private int id;
        private String realname;
        private String mobile;
        private String province;
        private String city;
        private String area;
        private String street;
        private String address;
        /**
         * lat and lng are primitive doubles and read 0.0 when never set.
         */
        private double lat;
        private double lng;
        /**
         * isdefault is an int flag and the only field with a setter, so it is the one value a
         * caller can change on a parsed entry.
         */
        private int isdefault;

        public int getId() {
            return id;
        }

        public String getRealname() {
            return realname;
        }

        public String getMobile() {
            return mobile;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getArea() {
            return area;
        }

        public String getStreet() {
            return street;
        }

        public String getAddress() {
            return address;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public int getIsdefault() {
            return isdefault;
        }

        public void setIsdefault(int isdefault) {
            this.isdefault = isdefault;
        }
    }
}
