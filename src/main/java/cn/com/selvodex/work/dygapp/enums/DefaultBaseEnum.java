/*
 * Lists the three known bases, each pairing a display name with a primary key, and turns a
 * free-text base name into one of them.
 */
package cn.com.selvodex.work.dygapp.enums;

import android.text.TextUtils;

public enum DefaultBaseEnum {

	dgBase("东莞", "1002A2100000008IEPF8"), 
	ydBase("宜都", "1003A2100000008M5L33"), 
	ryBase("乳源", "1002A2100000008L51UR");

	private String baseName;

	private String pk_base;

	private DefaultBaseEnum(String base_name, String pk_base) {
		this.setPk_base(pk_base);
		this.setBaseName(base_name);
	}
	
	/**
	 * Matches by substring, so any key that contains a base's name picks that base, checking in
	 * declaration order. Empty, null or unmatched keys fall back to dgBase.
	 */
	public static DefaultBaseEnum getDefaultBaseEnumByBaseName(String key) {
		if(TextUtils.isEmpty(key)) {
			return dgBase;
		}
		for (DefaultBaseEnum base : DefaultBaseEnum.values()) {
			if (key.contains(base.baseName)) {
				return base;
			}
		}
		return dgBase;
	}

	public String getBaseName() {
		return baseName;
	}

	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}

	public String getPk_base() {
		return pk_base;
	}

	public void setPk_base(String pk_base) {
		this.pk_base = pk_base;
	}

}
