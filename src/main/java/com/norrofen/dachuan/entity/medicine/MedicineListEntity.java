/*
 * Holds one entry of a prescription list as fastjson parses it, with each field bound to the JSON
 * key in its JSONField annotation and plain get/set pairs. No field has an initial value, so a
 * missing key leaves 0 or null. That means sybxl defaults to 0 here rather than the 1 that
 * MedicineEntity uses.
 */
package com.norrofen.dachuan.entity.medicine;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrofen.library.base.mvp.model.Bean;

/**
 *
 * 常用方子实体类
 */
public class MedicineListEntity extends Bean {
	@JSONField(name = "id")
	private long id;

	/**
	 * As a float, this keeps about seven significant digits, whereas the same key is a double in
	 * MedicineEntity and MedicineUnitEntity.
	 */
	@JSONField(name = "unit")
	private float unit;

	@JSONField(name = "medicinename")
	private String medicinename;

	@JSONField(name = "medicineId")
	private long medicineId;

	//订单号
	@JSONField(name = "orderNo")
	private String orderNo;

	@JSONField(name = "sybxl")
	private int sybxl;
	//颗粒 0单颗粒，1双颗粒
	@JSONField(name = "granula")
	private int granula;

	/**
	 * prescriptId and prescriptionid bind to two different JSON keys and are stored separately.
	 * Neither one is filled from the other.
	 */
	@JSONField(name = "prescriptId")
	private long prescriptId;

	@JSONField(name = "maximal")
	private int maximal;

	@JSONField(name = "medicineMethod")
	private String medicineMethod;

	@JSONField(name = "prescriptionid")
	private long prescriptionid;


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public float getUnit() {
		return unit;
	}

	public void setUnit(float unit) {
		this.unit = unit;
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

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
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

	public long getPrescriptionid() {
		return prescriptionid;
	}

	public void setPrescriptionid(long prescriptionid) {
		this.prescriptionid = prescriptionid;
	}

}
