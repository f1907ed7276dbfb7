/*
 * Bundles one response's data: a list of DeviceModel entries, a StudentSetting held as the
 * profile, a Student entity and a WechatCallback. Each is exposed through a getter and setter with
 * no checks. The profile field has the type StudentSetting, so getProfile and setProfile also use
 * that type.
 */
package com.valleto.classes.valleto.model.wechat;

import com.valleto.classes.valleto.model.DeviceModel;
import com.valleto.classes.valleto.model.Student;
import com.valleto.classes.valleto.model.StudentSetting;

import java.util.List;

public class WechatResponse {

    private List<DeviceModel> devices;
    private StudentSetting profile;
    private Student studentEntity;
    private WechatCallback wechatCallback;

    public List<DeviceModel> getDevices() {
        return devices;
    }

    public StudentSetting getProfile() {
        return profile;
    }

    public Student getStudentEntity() {
        return studentEntity;
    }

    public WechatCallback getWechatCallback() {
        return wechatCallback;
    }

    public void setDevices(List<DeviceModel> devices) {
        this.devices = devices;
    }

    public void setProfile(StudentSetting profile) {
        this.profile = profile;
    }

    public void setStudentEntity(Student studentEntity) {
        this.studentEntity = studentEntity;
    }

    public void setWechatCallback(WechatCallback wechatCallback) {
        this.wechatCallback = wechatCallback;
    }
}
