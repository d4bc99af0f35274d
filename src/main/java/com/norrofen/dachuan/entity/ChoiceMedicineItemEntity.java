/*
 * Bean wrapping one list, granula, of MedicineUnitEntity items; the getter hands back the held
 * list itself, and it is null until set.
 */
package com.norrofen.dachuan.entity;

import com.norrofen.dachuan.entity.medicine.MedicineUnitEntity;
import com.norrofen.library.base.mvp.model.Bean;

import java.util.List;

public class ChoiceMedicineItemEntity extends Bean {

    private List<MedicineUnitEntity> granula;

    public List<MedicineUnitEntity> getGranula() {
        return granula;
    }

    public void setGranula(List<MedicineUnitEntity> granula) {
        this.granula = granula;
    }
}
