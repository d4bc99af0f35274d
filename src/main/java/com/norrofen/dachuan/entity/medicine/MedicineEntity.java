/*
 * Holds one medicine's fields, which fastjson maps to the JSON keys named in each JSONField
 * annotation, with plain get/set pairs and no checks. Fields missing from the JSON keep their
 * initial values: sybxl stays 1 and maximal stays 0, other numbers stay 0 and strings stay null.
 */
package com.norrofen.dachuan.entity.medicine;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

/**
 *
 * 常用药品实体类
 */
public class MedicineEntity extends Bean {

	@JSONField(name = "id")
	private long id;

	@JSONField(name = "medicinename")
	private String medicinename;

	@JSONField(name = "medicineId")
	private long medicineId;

	/**
	 * A reply without sybxl yields 1 here, while MedicineListEntity yields 0 for the same missing
	 * key.
	 */
	@JSONField(name = "sybxl")
	private int sybxl = 1;
	//颗粒 0单颗粒，1双颗粒
	@JSONField(name = "granula")
	private int granula;

	@JSONField(name = "prescriptId")
	private long prescriptId;

	@JSONField(name = "maximal")
	private int maximal = 0;

	@JSONField(name = "medicineMethod")
	private String medicineMethod;

	/**
	 * The price arrives as a string, not a number, and is passed through unparsed, so callers that
	 * do arithmetic must parse it and handle null.
	 */
	@JSONField(name = "wholesale_price")
	private String wholesale_price;

	/**
	 * Here unit and costUnit are doubles, while MedicineListEntity maps its unit key to a float.
	 */
	@JSONField(name = "unit")
	private double unit;

	@JSONField(name = "costUnit")
	private double costUnit;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMedicinename() {
		return medicinename;
	}

	public void setMedicinename(String medicinename) {
		this.medicinename = medicinename;
	}

	public long getMedicineId() {
		return medicineId;
	}

	public void setMedicineId(long medicineId) {
		this.medicineId = medicineId;
	}

	public int getSybxl() {
		return sybxl;
	}

	public void setSybxl(int sybxl) {
		this.sybxl = sybxl;
	}

	public int getGranula() {
		return granula;
	}

	public void setGranula(int granula) {
		this.granula = granula;
	}

	public long getPrescriptId() {
		return prescriptId;
	}

	public void setPrescriptId(long prescriptId) {
		this.prescriptId = prescriptId;
	}

	public int getMaximal() {
		return maximal;
	}

	public void setMaximal(int maximal) {
		this.maximal = maximal;
	}

	public String getMedicineMethod() {
		return medicineMethod;
	}

	public void setMedicineMethod(String medicineMethod) {
		this.medicineMethod = medicineMethod;
	}

	public String getWholesale_price() {
		return wholesale_price;
	}

	public void setWholesale_price(String wholesale_price) {
		this.wholesale_price = wholesale_price;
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

}
