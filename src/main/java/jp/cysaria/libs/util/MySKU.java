/*
 * Maps each pack constant to its product id string; valueForSKU scans the constants in declaration
 * order and returns null for an unknown or null id.
 */
package jp.cysaria.libs.util;

/** Amazonで販売するコインパック */
public enum MySKU {
	BARBA350("barba350"),
	BARBA600("barba600"),
	BARBA1000("barba1000"),
	BARBA2000("barba2000"),
	BARBA3000("barba3000"),
	BARBA5200("barba5200"),
	BARBA8500("barba8500");

	private final String sku;

	private MySKU(String sku) {
		this.sku = sku;
	}

	/** skuに対応するパック、無ければnull */
	public static MySKU valueForSKU(String sku) {
		for (MySKU mySKU : values()) {
			if (mySKU.sku.equals(sku)) {
				return mySKU;
			}
		}
		return null;
	}

	public String getSku() {
		return sku;
	}
}
