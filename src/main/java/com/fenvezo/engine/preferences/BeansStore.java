/*
 * Keeps one process-wide store of properties beans, created on first request with double-checked
 * locking. Building it loads the device-info bean from its file once, and getDeviceInfoBean then
 * returns that same loaded instance to every caller.
 */
package com.fenvezo.engine.preferences;

import android.content.Context;

import java.util.HashMap;

public class BeansStore {
	// <editor-fold defaultstate="collapsed" desc="Attributes and Singleton">
	public enum BeanType {
		DeviceInfo;
	}

	private static BeansStore INSTANCE;

	public static BeansStore getInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (BeansStore.class) {
				if (INSTANCE == null) {
					INSTANCE = new BeansStore(context);
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * Capacity 1 because BeanType has a single constant and load puts exactly one entry.
	 */
	private HashMap<BeanType, PropertiesBean> beans = new HashMap<BeanType, PropertiesBean>(
			1);

	// </editor-fold>
	private BeansStore(Context context) {
		load(context);
	}

	private void load(Context context) {
		// PropertiesBean.load reads device.properties as XML, or writes the current empty
		// properties to that file when it cannot be read, and returns the bean itself, so the
		// result can be stored directly.
		beans.put(BeanType.DeviceInfo, new DeviceInfoBean(context).load(context));
	}

	// <editor-fold defaultstate="collapsed" desc="Beans">
	public DeviceInfoBean getDeviceInfoBean() {
		// The cast holds because load stores a DeviceInfoBean under this key.
		return (DeviceInfoBean) beans.get(BeanType.DeviceInfo);
	}
	// </editor-fold>
}
