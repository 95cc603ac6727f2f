package com.prileren.jewels.assets;

/**
 * A holder of regions or other objects taken from the shared assets; Assets.dispose asks each
 * registered holder to drop them before the manager frees the files.
 */
public interface AssetUsage {
	/**
	 * Called before the files are freed; a holder must not use those regions afterwards.
	 */
	void disposeAssets();
}
