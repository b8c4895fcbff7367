/*
 * Holder filled only through setters. submenu holds entries of this same type, so a menu forms a
 * tree that can nest to any depth.
 */
package com.obbenex.sdk.bean;

import java.util.List;

/**
 * A menu entry the server's config defines (top, bottom and float menus); it may hold a submenu.
 */
public class DkmMenuItem {
	private String name;
	private String src;
	private int openflag;
	private String action;
	private String openurl;
	private int flag;
	/**
	 * Stays null until setSubmenu is called.
	 */
	private List<DkmMenuItem> submenu;

	public void setName(String name) {
		this.name = name;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public void setOpenflag(int openflag) {
		this.openflag = openflag;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setOpenurl(String openurl) {
		this.openurl = openurl;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setSubmenu(List<DkmMenuItem> submenu) {
		this.submenu = submenu;
	}
}
