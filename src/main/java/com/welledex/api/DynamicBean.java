/*
 * Serializable type with no fields yet; only its serialVersionUID is declared.
 */
package com.welledex.api;

import java.io.Serializable;

/**
 * 动态列表的条目。动态功能还没有页面使用，这里只有FocusDynamicListApiRequest需要的类型。
 */
public class DynamicBean implements Serializable {
	private static final long serialVersionUID = -1270475390741262185L;
}
