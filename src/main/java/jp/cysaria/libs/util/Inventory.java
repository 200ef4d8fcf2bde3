/*
 * Holds purchases added from within this package; getAllPurchases returns a copy, so changes to
 * that list never reach the stored one.
 */
package jp.cysaria.libs.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 未消費の購入一覧.
 */
public class Inventory {
    private final List<Purchase> mPurchases = new ArrayList<Purchase>();

    void addPurchase(Purchase purchase) {
        mPurchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases);
    }
}
