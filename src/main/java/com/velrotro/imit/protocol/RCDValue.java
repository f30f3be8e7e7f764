/*
 * Plain holder for nine ValData readings, each with a getter and setter; the fields are public, so
 * they can also be set directly.
 */
package com.velrotro.imit.protocol;

public class RCDValue {
	
	/**
	 * All nine fields start null, and each getter returns null until its field is assigned.
	 */
	public ValData value;
	public ValData x12_0;
	public ValData x12_180;
	
	public ValData x1_0;
	public ValData x1_180;
	
	public ValData x2_0;
	public ValData x2_180;
	
	public ValData x5_0;
	public ValData x5_180;
	
	public ValData getValue() {
		return value;
	}
	public void setValue(ValData value) {
		this.value = value;
	}
	public ValData getX12_0() {
		return x12_0;
	}
	public void setX12_0(ValData x12_0) {
		this.x12_0 = x12_0;
	}
	public ValData getX12_180() {
		return x12_180;
	}
	public void setX12_180(ValData x12_180) {
		this.x12_180 = x12_180;
	}
	public ValData getX1_0() {
		return x1_0;
	}
	public void setX1_0(ValData x1_0) {
		this.x1_0 = x1_0;
	}
	public ValData getX1_180() {
		return x1_180;
	}
	public void setX1_180(ValData x1_180) {
		this.x1_180 = x1_180;
	}
	public ValData getX2_0() {
		return x2_0;
	}
	public void setX2_0(ValData x2_0) {
		this.x2_0 = x2_0;
	}
	public ValData getX2_180() {
		return x2_180;
	}
	public void setX2_180(ValData x2_180) {
		this.x2_180 = x2_180;
	}
	public ValData getX5_0() {
		return x5_0;
	}
	public void setX5_0(ValData x5_0) {
		this.x5_0 = x5_0;
	}
	public ValData getX5_180() {
		return x5_180;
	}
	public void setX5_180(ValData x5_180) {
		this.x5_180 = x5_180;
	}
	
	

}
