/*
 * Maps numeric login-source codes to enum constants and back; the codes are not in declaration
 * order, so getValue, not ordinal(), gives the code.
 */
package com.brinedor.instapage.profile;

public enum BTUserType {
	BTUserTypeUnknow(-1),
	BTUserTypeBT(0),
	BTUserTypeSina(5),
	BTUserTypeQQ(4),
	BTUSerTypeWeixin(1),
	BTUserTypeFacebook(2);
	
	private int type;
	
	private BTUserType(int type) {
		this.type = type;
	}
	
	public int getValue() {
		return this.type;
	}
	
	public static BTUserType valueOf(int value) {
		BTUserType tType;
		
		switch (value) {
		case -1:
			tType = BTUserTypeUnknow;
			break;
		case 0:
			tType = BTUserTypeBT;
			break;
		case 5:
			tType = BTUserTypeSina;
			break;
		case 4:
			tType = BTUserTypeQQ;
			break;
		case 1:
			tType = BTUSerTypeWeixin;
			break;
		case 2:
			tType = BTUserTypeFacebook;
			break;
		// Unmapped codes such as 3 return null.
		default:
			tType = null;
			break;
		}
	    
		return tType;
	}
}
