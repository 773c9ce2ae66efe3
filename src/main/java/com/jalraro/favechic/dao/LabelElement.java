package com.jalraro.favechic.dao;

import java.util.ArrayList;
import java.util.List;

public class LabelElement {

	private String label;
	private List<OptionInfo> options = new ArrayList<OptionInfo>();

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void addOption(OptionInfo option) {
		options.add(option);
	}

	/**
	 * True when the given choices (second may be null) are exactly this element's options, matched
	 * by name and value: the chosen OptionInfo objects may belong to another element.
	 */
	public boolean isEqualWith(OptionInfo first, OptionInfo second) {
		int count = (first != null ? 1 : 0) + (second != null ? 1 : 0);
		return count == options.size() && (first == null || hasOption(first))
				&& (second == null || hasOption(second));
	}

	private boolean hasOption(OptionInfo info) {
		for (OptionInfo option : options) {
			if (equal(option.getName(), info.getName()) && equal(option.getValue(), info.getValue())) {
				return true;
			}
		}
		return false;
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
