/*
 * Carries two lists of MedicineUnitEntity that fastjson parses from the JSON keys granula0 and
 * granula1. A list is null when its key is absent from the reply, so callers must check it before
 * iterating.
 */
package com.norrofen.dachuan.entity.medicine;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

import java.util.List;

/**
 * 获取当前咨询可以使用的颗粒，单双 bean
 */
public class ChoiceMedicineTypeEntity extends Bean {

    @JSONField(name = "granula0")
    private List<MedicineUnitEntity> granula0;

    public List<MedicineUnitEntity> getGranula0() {
        return granula0;
    }

    public void setGranula0(List<MedicineUnitEntity> granula0) {
        this.granula0 = granula0;
    }

    @JSONField(name = "granula1")
    private List<MedicineUnitEntity> granula1;

    public List<MedicineUnitEntity> getGranula1() {
        return granula1;
    }

    public void setGranula1(List<MedicineUnitEntity> granula1) {
        this.granula1 = granula1;
    }

}
