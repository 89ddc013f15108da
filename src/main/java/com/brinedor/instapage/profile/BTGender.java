/*
 * Maps numeric gender codes to enum constants and back: getValue returns the code and valueOf(int)
 * reverses it.
 */
package com.brinedor.instapage.profile;

public enum BTGender {
	BTGenderUnknow(-1),
	BTGenderFemale(0),
	BTGenderMale(1),
	BTGenderSecret(2);
	
	private int type;
	
	private BTGender(int type) {
		this.type = type;
	}
	
	public int getValue() {
		return this.type;
	}
	
	public static BTGender valueOf(int value) {
		BTGender tGender;
		
		switch (value) {
		case -1:
			tGender = BTGenderUnknow;
			break;
		case 0:
			tGender = BTGenderFemale;
			break;
		case 1:
			tGender = BTGenderMale;
			break;
		case 2:
			tGender = BTGenderSecret;
			break;
		// Codes outside -1 to 2 yield null, so callers must check.
		default:
			tGender = null;
			break;
		}
		
		return tGender;
	}
}
