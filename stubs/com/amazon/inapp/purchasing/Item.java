/** Stand-in for Amazon In-App Purchasing's Item: a product the service sells, as item data reports it. */
package com.amazon.inapp.purchasing;

public class Item {
	private final String sku;
	private final String price;

	public Item(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	@Override
	public String toString() {
		return "Item(" + sku + ", " + price + ")";
	}
}
