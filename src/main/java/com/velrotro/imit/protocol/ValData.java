/*
 * Mutable holder for one reading: a numeric value, its string form, a point position, a unit
 * string and three flags, each with a plain getter and setter.
 */
package com.velrotro.imit.protocol;

public class ValData {

	/**
	 * A new instance holds 0.0, empty strings, position 0 and all three flags false.
	 */
	public double ValD;
	public String strValD = "";
	public int pointPosD = 0;
	public String strUnitD = "";
	public boolean NoData = false;
	public boolean OlData = false;
	public boolean bLess = false;

	public double getValD() {
		return ValD;
	}
	public void setValD(double valD) {
		ValD = valD;
	}
	public String getStrValD() {
		return strValD;
	}
	public void setStrValD(String strValD) {
		this.strValD = strValD;
	}
	public int getPointPosD() {
		return pointPosD;
	}
	public void setPointPosD(int pointPosD) {
		this.pointPosD = pointPosD;
	}
	public String getStrUnitD() {
		return strUnitD;
	}
	public void setStrUnitD(String strUnitD) {
		this.strUnitD = strUnitD;
	}
	public boolean isNoData() {
		return NoData;
	}
	public void setNoData(boolean noData) {
		NoData = noData;
	}
	public boolean isOlData() {
		return OlData;
	}
	public void setOlData(boolean olData) {
		OlData = olData;
	}
	public boolean isbLess() {
		return bLess;
	}
	public void setbLess(boolean bLess) {
		this.bLess = bLess;
	}
	
	
	
	
}
