/*
 * Wraps a billing response code and its message; success means the code equals
 * IabHelper.BILLING_RESPONSE_RESULT_OK, so every other code counts as failure.
 */
package jp.cysaria.libs.util;

/**
 * 課金処理の結果. 応答コードが BILLING_RESPONSE_RESULT_OK のときだけ成功.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
