/*
 * Plain holder for one medicine line, with get/set pairs and no checks. Unlike the fastjson
 * entities beside it, it has no JSONField names and no Bean parent. Its sybxl starts at 0, while
 * MedicineEntity starts its own sybxl at 1.
 */
package com.norrofen.dachuan.entity.medicine;

public class MedicineDetail {
	private long id;

	private String medicinename;

	private long medicineId;

	private int sybxl;

	private int granula;

	private long prescriptId;

	/**
	 * The explicit 0 matches the Java default, so a new instance holds 0 here either way.
	 */
	private int maximal = 0;

	private String medicineMethod;

	public long getId(){
		return id;
	}
	public void setId(long id){
		this.id = id;
	}
	public String getMedicinename(){
		return medicinename;
	}
	public void setMedicinename(String medicinename){
		this.medicinename = medicinename;
	}
	public long getMedicineId(){
		return medicineId;
	}
	public void setMedicineId(long medicineId){
		this.medicineId = medicineId;
	}
	public int getSybxl(){
		return sybxl;
	}
	public void setSybxl(int sybxl){
		this.sybxl = sybxl;
	}
	public int getGranula(){
		return granula;
	}
	public void setGranula(int granula){
		this.granula = granula;
	}
	public long getPrescriptId(){
		return prescriptId;
	}
	public void setPrescriptId(long prescriptId){
		this.prescriptId = prescriptId;
	}
	public int getMaximal(){
		return maximal;
	}
	public void setMaximal(int maximal){
		this.maximal = maximal;
	}
	public String getMedicineMethod(){
		return medicineMethod;
	}
	public void setMedicineMethod(String medicineMethod){
		this.medicineMethod = medicineMethod;
	}
}
