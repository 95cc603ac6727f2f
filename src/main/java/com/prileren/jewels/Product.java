/*
 * Fixed catalog of 24 in-app products: four types, each in six price tiers, with an id, price,
 * item count and ad-free flag. The static block creates every instance, then indexes them by id in
 * map for of(String) and by type in typeMap for of(ProductType), in ascending price order. The
 * constructors are private, so these are the only instances, which lets equals compare identity.
 */
package com.prileren.jewels;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public final class Product {
	public static final Product hyper_199;
	public static final Product hyper_499;
	public static final Product hyper_999;
	public static final Product hyper_1999;
	public static final Product hyper_4999;
	public static final Product hyper_9999;
	public static final Product hammer_199;
	public static final Product hammer_499;
	public static final Product hammer_999;
	public static final Product hammer_1999;
	public static final Product hammer_4999;
	public static final Product hammer_9999;
	public static final Product shuffler_199;
	public static final Product shuffler_499;
	public static final Product shuffler_999;
	public static final Product shuffler_1999;
	public static final Product shuffler_4999;
	public static final Product shuffler_9999;
	public static final Product swapper_199;
	public static final Product swapper_499;
	public static final Product swapper_999;
	public static final Product swapper_1999;
	public static final Product swapper_4999;
	public static final Product swapper_9999;

	/**
	 * Public and mutable; JewelsActivity sizes its goods array from it and iterates it to build
	 * the store.
	 */
	public static Map<String, Product> map = new HashMap<String, Product>();
	private static Map<ProductType, Product[]> typeMap;

	/**
	 * Unknown ids throw rather than return null; the lookups in JewelsActivity catch this and log
	 * an unknown_sku event.
	 */
	public static Product of(String id) throws IllegalArgumentException {
		Product product = map.get(id);
		if (product == null) {
			throw new IllegalArgumentException("Invalid product id: " + id);
		}
		return product;
	}

	/**
	 * Returns the shared array itself, so a caller writing into it changes the catalog for all
	 * callers. Each of the four types is present, so a non-null type never yields null.
	 */
	public static Product[] of(ProductType type) {
		return typeMap.get(type);
	}

	private final String id;
	private final float price;
	private final ProductType type;
	private final int count;
	private final boolean adFree;

	static {
		// Only the 1.99 tiers use the four-argument constructor, so they alone are not ad-free.
		// Counts rise with price: Hyper and Shuffler give 10, 30, 70, 160, 450, 1000, and Hammer
		// and Swapper give twice those.
		hyper_199 = new Product("hyper_199", 1.99f, ProductType.Hyper, 10);
		hyper_499 = new Product("hyper_499", 4.99f, ProductType.Hyper, 30, true);
		hyper_999 = new Product("hyper_999", 9.99f, ProductType.Hyper, 70, true);
		hyper_1999 = new Product("hyper_1999", 19.99f, ProductType.Hyper, 160, true);
		hyper_4999 = new Product("hyper_4999", 49.99f, ProductType.Hyper, 450, true);
		hyper_9999 = new Product("hyper_9999", 99.99f, ProductType.Hyper, 1000, true);
		hammer_199 = new Product("hammer_199", 1.99f, ProductType.Hammer, 20);
		hammer_499 = new Product("hammer_499", 4.99f, ProductType.Hammer, 60, true);
		hammer_999 = new Product("hammer_999", 9.99f, ProductType.Hammer, 140, true);
		hammer_1999 = new Product("hammer_1999", 19.99f, ProductType.Hammer, 320, true);
		hammer_4999 = new Product("hammer_4999", 49.99f, ProductType.Hammer, 900, true);
		hammer_9999 = new Product("hammer_9999", 99.99f, ProductType.Hammer, 2000, true);
		shuffler_199 = new Product("shuffler_199", 1.99f, ProductType.Shuffler, 10);
		shuffler_499 = new Product("shuffler_499", 4.99f, ProductType.Shuffler, 30, true);
		shuffler_999 = new Product("shuffler_999", 9.99f, ProductType.Shuffler, 70, true);
		shuffler_1999 = new Product("shuffler_1999", 19.99f, ProductType.Shuffler, 160, true);
		shuffler_4999 = new Product("shuffler_4999", 49.99f, ProductType.Shuffler, 450, true);
		shuffler_9999 = new Product("shuffler_9999", 99.99f, ProductType.Shuffler, 1000, true);
		swapper_199 = new Product("swapper_199", 1.99f, ProductType.Swapper, 20);
		swapper_499 = new Product("swapper_499", 4.99f, ProductType.Swapper, 60, true);
		swapper_999 = new Product("swapper_999", 9.99f, ProductType.Swapper, 140, true);
		swapper_1999 = new Product("swapper_1999", 19.99f, ProductType.Swapper, 320, true);
		swapper_4999 = new Product("swapper_4999", 49.99f, ProductType.Swapper, 900, true);
		swapper_9999 = new Product("swapper_9999", 99.99f, ProductType.Swapper, 2000, true);

		// Keys are the ids, which match the field names, so of("hammer_499") returns hammer_499.
		map.put(hyper_199.getId(), hyper_199);
		map.put(hyper_499.getId(), hyper_499);
		map.put(hyper_999.getId(), hyper_999);
		map.put(hyper_1999.getId(), hyper_1999);
		map.put(hyper_4999.getId(), hyper_4999);
		map.put(hyper_9999.getId(), hyper_9999);
		map.put(hammer_199.getId(), hammer_199);
		map.put(hammer_499.getId(), hammer_499);
		map.put(hammer_999.getId(), hammer_999);
		map.put(hammer_1999.getId(), hammer_1999);
		map.put(hammer_4999.getId(), hammer_4999);
		map.put(hammer_9999.getId(), hammer_9999);
		map.put(shuffler_199.getId(), shuffler_199);
		map.put(shuffler_499.getId(), shuffler_499);
		map.put(shuffler_999.getId(), shuffler_999);
		map.put(shuffler_1999.getId(), shuffler_1999);
		map.put(shuffler_4999.getId(), shuffler_4999);
		map.put(shuffler_9999.getId(), shuffler_9999);
		map.put(swapper_199.getId(), swapper_199);
		map.put(swapper_499.getId(), swapper_499);
		map.put(swapper_999.getId(), swapper_999);
		map.put(swapper_1999.getId(), swapper_1999);
		map.put(swapper_4999.getId(), swapper_4999);
		map.put(swapper_9999.getId(), swapper_9999);

		// An EnumMap keyed by type; each array is in the same ascending price order as the fields.
		typeMap = new EnumMap<ProductType, Product[]>(ProductType.class);
		typeMap.put(ProductType.Hyper, new Product[] { hyper_199, hyper_499, hyper_999, hyper_1999,
				hyper_4999, hyper_9999 });
		typeMap.put(ProductType.Hammer, new Product[] { hammer_199, hammer_499, hammer_999,
				hammer_1999, hammer_4999, hammer_9999 });
		typeMap.put(ProductType.Shuffler, new Product[] { shuffler_199, shuffler_499, shuffler_999,
				shuffler_1999, shuffler_4999, shuffler_9999 });
		typeMap.put(ProductType.Swapper, new Product[] { swapper_199, swapper_499, swapper_999,
				swapper_1999, swapper_4999, swapper_9999 });
	}

	private Product(String id, float price, ProductType type, int count) {
		// Delegates with adFree set to false.
		this(id, price, type, count, false);
	}

	private Product(String id, float price, ProductType type, int count, boolean adFree) {
		this.id = id;
		this.price = price;
		this.type = type;
		this.count = count;
		this.adFree = adFree;
	}

	public String getId() {
		return id;
	}

	public float getPrice() {
		return price;
	}

	public ProductType getType() {
		return type;
	}

	public int getCount() {
		return count;
	}

	public boolean getAdFree() {
		return adFree;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj;
	}
}
