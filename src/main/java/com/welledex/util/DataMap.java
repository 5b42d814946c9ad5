/*
 * A HashMap with String keys and values of any type; it adds nothing beyond a fixed
 * serialVersionUID.
 */
package com.welledex.util;

import java.util.HashMap;

/**
 * 通用的键值对象，接口中没有专门bean的列表条目按它解析
 */
public class DataMap extends HashMap<String, Object> {
    private static final long serialVersionUID = 3615283207593410537L;
}
