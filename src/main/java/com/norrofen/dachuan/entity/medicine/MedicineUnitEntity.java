/*
 * Holds one medicine unit as fastjson parses it; ChoiceMedicineTypeEntity uses it as the item type
 * of its two lists. The JSON key dcmedicinename is bound to the field dcMedicineName, so the key's
 * casing differs from the accessor names. Missing numeric keys leave 0.
 */
package com.norrofen.dachuan.entity.medicine;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

/**
 * 常用药品实体类
 */
public class MedicineUnitEntity extends Bean {

	@JSONField(name = "id")
	private long id;

	@JSONField(name = "unit")
	private double unit;

	@JSONField(name = "dcmedicinename")
	private String dcMedicineName;

	@JSONField(name = "costUnit")
	private double costUnit;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public double getUnit() {
		return unit;
	}

	public void setUnit(double unit) {
		this.unit = unit;
	}

	public double getCostUnit() {
		return costUnit;
	}

	public void setCostUnit(double costUnit) {
		this.costUnit = costUnit;
	}

	public String getDcMedicineName() {
		return dcMedicineName;
	}

	public void setDcMedicineName(String dcMedicineName) {
		this.dcMedicineName = dcMedicineName;
	}
}
