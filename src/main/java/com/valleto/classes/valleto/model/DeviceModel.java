/*
 * Holds the record of a device bound to a student: the device address, property and type, bind and
 * unbind times, a bond flag and the student id. All members are plain accessors, and toJson comes
 * from BaseModel.
 */
package com.valleto.classes.valleto.model;

import java.util.Date;

public class DeviceModel extends BaseModel {
    /**
     * Setters keep the caller's Date object itself, so mutating that Date later also changes this
     * model.
     */
    private Date bondTime;
    private String deviceAddress;
    private String deviceProperty;
    private int deviceType;
    /**
     * Read through isBond() and written through setIsBond.
     */
    private boolean isBond;
    private int studentId;
    private Date unbondTime;

    public Date getBondTime() {
        return bondTime;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceProperty() {
        return deviceProperty;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getStudentId() {
        return studentId;
    }

    public Date getUnbondTime() {
        return unbondTime;
    }

    public boolean isBond() {
        return isBond;
    }

    public void setBondTime(Date bondTime) {
        this.bondTime = bondTime;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setDeviceProperty(String deviceProperty) {
        this.deviceProperty = deviceProperty;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setIsBond(boolean isBond) {
        this.isBond = isBond;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setUnbondTime(Date unbondTime) {
        this.unbondTime = unbondTime;
    }
}
