package com.quasarix.ms.model;

import java.io.Serializable;

/**
 * A category, one item of "site" in the settings response; also a tab of the index nav, where
 * current marks the chosen one.
 */
public class Cate implements Serializable{

	private static final long serialVersionUID = -6471253908462275113L;
	private String name;
	private boolean current;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}
}
