/*
 * Defines the workbench menu categories, each with a type code, a display name and a sort
 * position, and looks them up by sort or by type code.
 */
package cn.com.selvodex.work.dygapp.enums;

import android.text.TextUtils;

public enum WorkBenchEnum {

	/**
	 * Sort order differs from declaration order for the first three: workType0001 sorts 3 and
	 * workType0003 sorts 1. The sorts run from 1 to 6 with no gaps.
	 */
	workType0001("1", "财经相关", 3), workType0002("2", "人力资源", 2), workType0003("3", "日常办公", 1), workType0004("4", "工作", 4), workType0005("5", "生活", 5), workType0006("6", "通行", 6);

	private WorkBenchEnum(String workType, String workTypeName, Integer sort) {
		this.setSort(sort);
		this.setWorkType(workType);
		this.setWorkTypeName(workTypeName);
	}

	/**
	 * Zero or negative sorts return null at once. Any other sort with no match, such as 7, also
	 * returns null.
	 */
	public static WorkBenchEnum getWorkBenchEnumBySort(int sort) {
		if (sort <= 0) {
			return null;
		}
		for (WorkBenchEnum menu : WorkBenchEnum.values()) {
			if (menu.sort == sort) {
				return menu;
			}
		}
		return null;
	}

	public static WorkBenchEnum getWorkBenchEnumByWorkType(String workType) {
		if(TextUtils.isEmpty(workType)) {
			return null;
		}
		for (WorkBenchEnum menu : WorkBenchEnum.values()) {
			if (menu.workType.equals(workType)) {
				return menu;
			}
		}
		return null;
	}
	
	private Integer sort;

	private String workType;

	private String workTypeName;

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public String getWorkType() {
		return workType;
	}

	public void setWorkType(String workType) {
		this.workType = workType;
	}

	public String getWorkTypeName() {
		return workTypeName;
	}

	public void setWorkTypeName(String workTypeName) {
		this.workTypeName = workTypeName;
	}

}
