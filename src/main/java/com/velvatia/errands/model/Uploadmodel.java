/*
 * Nests the quote two levels deep: data holds sumBigDecimal as a String and, under map, a Mileage
 * whose mileages is also a String.
 */
package com.velvatia.errands.model;

/**
 * 配送费报价（userOrder/getDispatchPrice）的应答：总价和里程
 */
public class Uploadmodel extends BeseMoel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String sumBigDecimal;
        private Mileage map;

        public String getSumBigDecimal() {
            return sumBigDecimal;
        }

        public Mileage getMap() {
            return map;
        }
    }

    /**
     * Declared beside Data rather than inside it, and reached only through Data.getMap.
     */
    public static class Mileage {
        private String mileages;

        public String getMileages() {
            return mileages;
        }
    }
}
