/*
 * Wraps an in-app billing BillingProcessor for subscriptions and reports results through a
 * Callback. The constructor refuses to build when billing is unavailable or no license key is
 * stored. Once the processor finishes initializing, onBillingInitialized checks purchase and
 * subscription support before reporting ready. A new purchase, or the first owned subscription in
 * a purchased state found during a restore, has its token sent to APIManager.verifyPurchaseToken.
 * Success is reported only after that server check passes. handleActivityResult passes activity
 * results on to the processor and returns whether it handled them.
 */
package com.jalrimex.jalrimex.helpers;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.jalrimex.jalrimex.networking.APIManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BillingManager implements BillingProcessor.IBillingHandler
{
	private BillingProcessor bp;
	public interface Callback
	{
		void onReady();
		void onPurchased();
		void onError(String message);
	}
	private Callback callback;
	private Activity context;
	/**
	 * Throws UnsupportedOperationException when the billing service is unavailable or the stored
	 * license key is empty. The callback may be null, because every use of it is guarded.
	 */
	public BillingManager(Activity context, Callback callback) throws UnsupportedOperationException {

		if (!BillingProcessor.isIabServiceAvailable(context))
		{
			throw new UnsupportedOperationException("In app billing not available on this device");
		}

		PreferencesManager preferencesManager = new PreferencesManager(context);
		String googlePlayLicenseKey = preferencesManager.getGooglePlayLicenseKey();

		if(googlePlayLicenseKey.equals(""))
		{
			throw new UnsupportedOperationException("Unable to locate Google Play License Key");
		}

		bp = new BillingProcessor(context, googlePlayLicenseKey, this);

		this.context = context;
		this.callback = callback;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return bp.handleActivityResult(requestCode, resultCode, data);
	}

	public boolean isReady() {
		return bp.isInitialized();
	}

	public List<SkuDetails> list(ArrayList<String> productIds) {
		return bp.getSubscriptionListingDetails(productIds);
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		if(callback != null) {
			// A null Throwable is replaced with a fixed message, so onError always receives text.
			String errorMessage = (error != null ? error.getLocalizedMessage() : "Purchased failed");
			callback.onError(errorMessage);
		}
	}

	@Override
	public void onBillingInitialized() {
		// The two support checks run in order. A failure in either releases the processor and
		// reports an error, so onReady is reached only when both pass.
		if(!bp.isOneTimePurchaseSupported()) {
			release();
			if(callback != null) {
				callback.onError("In app billing purchases not supported on this device");
			}
			return;
		}
		if(!bp.isSubscriptionUpdateSupported()) {
			release();
			if(callback != null) {
				callback.onError("In app billing subscriptions not supported on this device");
			}
			return;
		}

		if(callback != null) {
			callback.onReady();
		}
	}

	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		// The purchase counts only after the server accepts its token. onPurchased fires from the
		// APIManager success callback, not on the local purchase alone.
		String purchaseToken = details.purchaseInfo.purchaseData.purchaseToken;
		try {
			APIManager.verifyPurchaseToken(context, purchaseToken, productId, new APIManager.Callback()
			{
				@Override
				public void failure(String message)
				{
					if(callback != null) {
						callback.onError(message);
					}
				}

				@Override
				public void success()
				{
					if(callback != null) {
						callback.onPurchased();
					}
				}
			});
		} catch (IOException | JSONException e) {
			// Exceptions that verifyPurchaseToken throws straight away are turned into onError
			// calls.
			e.printStackTrace();

			if(callback != null) {
				callback.onError(e.getLocalizedMessage());
			}
		}
	}

	@Override
	public void onPurchaseHistoryRestored() {
	}

	public void release() {
		// The null check lets this run even if the processor was never created.
		if(bp != null) {
			bp.release();
		}
	}

	public interface RestoreCallback
	{
		void onSuccess();
		void onError(String message);
	}

	/**
	 * Reports an error when nothing is owned. Otherwise it walks the owned products in order and
	 * verifies the first one whose purchase state is PurchasedSuccessfully. For example, with
	 * owned [a, b] where only b is purchased, only b's token goes to the server, and that result
	 * is the only outcome reported.
	 */
	public void restoreSubscriptions(final RestoreCallback callback)
	{
		List<String> owned = bp.listOwnedSubscriptions();

		if (owned.size() == 0)
		{
			if (callback != null)
			{
				callback.onError("No valid subscription found");
			}
			return;
		}

		for (String productId: owned)
		{
			TransactionDetails transactionDetails = bp.getSubscriptionTransactionDetails(productId);
			PurchaseData purchaseData = transactionDetails.purchaseInfo.purchaseData;

			if (purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully)
			{
				String purchaseToken = purchaseData.purchaseToken;

					try
					{
						APIManager.verifyPurchaseToken(context, purchaseToken, productId, new APIManager.Callback()
						{
							@Override
							public void failure(String message)
							{
								if (callback != null)
								{
									callback.onError(message);
								}
							}

							@Override
							public void success()
							{
								if (callback != null)
								{
									callback.onSuccess();
								}
							}
						});
					}
					catch (IOException | JSONException e)
					{
						e.printStackTrace();

						if (callback != null)
						{
							callback.onError(e.getLocalizedMessage());
						}
					}

					// Only the first purchased subscription is verified
					return;
			}
		}

		// No purchased subscription was found
		if (callback != null)
		{
			callback.onError("No valid subscription found");
		}
	}

	public boolean subscribe(String productId)
	{
		return bp.subscribe(context, productId);
	}
}
