/*
 * Do-nothing processer used when a listener is given null: it reports no cells and no selection,
 * so the listeners never select or swap.
 */
package com.prileren.jewels.input;

class NullJewelsInputProcesser implements JewelsInputProcesser {
	/**
	 * One shared instance; the private constructor stops any other from being made.
	 */
	private static NullJewelsInputProcesser instance = new NullJewelsInputProcesser();

	public static NullJewelsInputProcesser getInstance() {
		return instance;
	}

	private NullJewelsInputProcesser() {
	}

	@Override
	public boolean hasCell(int u, int v) {
		return false;
	}

	@Override
	public boolean isSelected(int u, int v) {
		return false;
	}

	@Override
	public void select(int u, int v) {
	}

	@Override
	public void unselect() {
	}

	@Override
	public boolean swap(int u, int v, int targetU, int targetV) {
		return false;
	}

}
