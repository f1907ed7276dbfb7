/*
 * Holds a country's icon, name, number and sort order as plain fields with getters and setters,
 * and inherits toJson from BaseModel.
 */
package com.valleto.classes.valleto.model;

public class Country extends BaseModel{
    private String countryIcon;
    private String countryName;
    /**
     * Kept as a String, so leading zeros or symbols survive as set. Sorting should use
     * countryOrder, not this value.
     */
    private String countryNumber;
    private int countryOrder;

    public String getCountryIcon() {
        return countryIcon;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryNumber() {
        return countryNumber;
    }

    public int getCountryOrder() {
        return countryOrder;
    }

    public void setCountryIcon(String countryIcon) {
        this.countryIcon = countryIcon;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCountryNumber(String countryNumber) {
        this.countryNumber = countryNumber;
    }

    public void setCountryOrder(int countryOrder) {
        this.countryOrder = countryOrder;
    }
}
