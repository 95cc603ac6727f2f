package com.prileren.jewels.input;

/**
 * What the input listeners drive: board cells addressed by column u and row v.
 */
public interface JewelsInputProcesser {
	boolean hasCell(int u, int v);

	/**
	 * Takes the source cell first and the target cell second, each as column then row.
	 */
	boolean swap(int u, int v, int targetU, int targetV);

	void select(int u, int v);

	void unselect();

	boolean isSelected(int u, int v);
}
