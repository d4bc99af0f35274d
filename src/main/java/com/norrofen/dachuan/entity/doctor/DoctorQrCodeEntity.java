/*
 * Data for a doctor's card: clinic name, user picture and the address of a QR code image.
 */
package com.norrofen.dachuan.entity.doctor;

import com.norrofen.library.base.mvp.model.Bean;

/**
 * @Description 医生名片
 */
public class DoctorQrCodeEntity extends Bean {

    private String clinicName;
    private String userPic;
    /**
     * qrcodeUrl is only an address; nothing here builds or encodes a QR code.
     */
    private String qrcodeUrl;

    public String getClinicName() {
        return clinicName;
    }

    public void setClinicName(String clinicName) {
        this.clinicName = clinicName;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }
}
