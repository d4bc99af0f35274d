/*
 * Plain holder for the doctor on the other end of a call: name, picture, job title, province, city
 * and institution. All are strings with no checks, and all are null until set.
 */
package com.norrofen.dachuan.entity.car;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 名医直通车 连线医生信息
 */
public class CarDoctorInfoEntity extends Bean {

    private String doctorName;
    /**
     * doctorPic is kept as the given string; no image is loaded here.
     */
    private String doctorPic;
    private String profession;//职称
    /**
     * Province and city are separate fields, so any combined location text has to be built by
     * whoever reads them.
     */
    private String province;
    private String city;
    private String department;//医疗机构

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorPic() {
        return doctorPic;
    }

    public void setDoctorPic(String doctorPic) {
        this.doctorPic = doctorPic;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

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

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }
}
