/*
 * Drives IabHelper against the billing service that bindPlay registers, with settle waiting out
 * setup and queries. setUp binds the service, starts setup with no listener and requires that
 * setup is done before the helper is returned. Each test then pushes results into the helper, and
 * its listeners record what they were given in the results and purchases lists. The first test
 * checks how handleActivityResult sorts request codes, result codes, response codes and purchase
 * JSON into success or failure. The second checks that only one asynchronous operation may run at
 * a time.
 */
package jp.cysaria.libs.util;

import static org.cocos2dx.cpp.AppActivityBillingTest.bindPlay;
import static org.cocos2dx.cpp.AppActivityBillingTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    /**
     * Listeners fill these in the order they are called. JUnit makes a new instance for each test,
     * so both lists start empty.
     */
    private final List<IabResult> results = new ArrayList<IabResult>();
    private final List<Purchase> purchases = new ArrayList<Purchase>();

    private IabHelper setUp(Activity activity) throws InterruptedException {
        bindPlay();
        IabHelper helper = new IabHelper(activity);
        // The listener is null, so completion can only be seen through getSetupDone once settle
        // has run.
        helper.startSetup(null);
        settle();
        assertTrue(helper.getSetupDone());
        return helper;
    }

    /**
     * Builds the extras that handleActivityResult reads: the response code and the purchase JSON.
     * json may be null.
     */
    private static Intent data(int response, String json) {
        return new Intent().putExtra("RESPONSE_CODE", response).putExtra("INAPP_PURCHASE_DATA", json);
    }

    @Test
    public void purchaseResultMapsToSuccessOnlyForOkAndPaid() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IabHelper helper = setUp(activity);
        helper.launchPurchaseFlow(activity, "barba350", 7, new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                results.add(result);
                purchases.add(purchase);
            }
        });
        String json = "{\"productId\":\"barba350\",\"purchaseToken\":\"t1\"}";
        // Request code 8 is not the 7 given to launchPurchaseFlow, so the helper returns false and
        // does not call the listener. The count of 5 below depends on this.
        assertFalse(helper.handleActivityResult(8, Activity.RESULT_OK, data(0, json)));
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, data(0, json)));
        // The next four calls all claim request code 7 but each fails in its own way: a non-zero
        // response, a cancelled result, no data at all, and JSON that cannot be parsed. Each must
        // still return true and report a failure.
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, data(7, json)));
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_CANCELED, data(1, null)));
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, null));
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, data(0, "{")));
        assertEquals(5, results.size());
        assertTrue(results.get(0).isSuccess());
        assertEquals("barba350", purchases.get(0).getSku());
        assertEquals("t1", purchases.get(0).getToken());
        // Index 0 is the only success, and indices 1 to 4 line up with the four failing calls. The
        // message shows which result wrongly passed.
        for (int i = 1; i < 5; i++) {
            assertTrue(results.get(i).toString(), results.get(i).isFailure());
        }
    }

    @Test
    public void oneAsyncOperationAtATime() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IabHelper helper = setUp(activity);
        IabHelper.QueryInventoryFinishedListener listener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                results.add(result);
            }
        };
        helper.queryInventoryAsync(listener);
        // The flag is already set when queryInventoryAsync returns, so launching a purchase at
        // once must throw.
        assertTrue(helper.getAsyncFlag());
        try {
            helper.launchPurchaseFlow(activity, "barba350", 7, null);
            fail();
        } catch (IllegalStateException expected) {
        }
        // After settle the query has finished and cleared the flag, so a second query is accepted
        // and its result becomes results.get(1).
        settle();
        assertFalse(helper.getAsyncFlag());
        helper.queryInventoryAsync(listener);
        settle();
        assertEquals(2, results.size());
        assertTrue(results.get(1).isSuccess());
    }
}
