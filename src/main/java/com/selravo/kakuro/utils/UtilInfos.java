/*
 * Opens app-store pages, developer searches, arbitrary URLs, an email composer and an about dialog
 * from a Context. Each store helper first tries the store's own URI scheme and, if starting that
 * activity throws (for example when no installed app handles the scheme), retries with a web URL
 * for a browser; that second start is outside the try, so its exceptions reach the caller. Intents
 * carry FLAG_ACTIVITY_NEW_TASK so they can be started from a non-Activity Context. Apart from
 * EMAIL_TYPE, the string constants are not read inside this class.
 */
package com.selravo.kakuro.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selravo.kakuro.R;

/**
 * App Universal Informations Utility.
 *
 */
public class UtilInfos {

	/**
	 * MIME type set on the send intent in contact so that the chooser offers email-capable apps.
	 */
	public static final String EMAIL_TYPE = "message/rfc822";
	public static final String ABOUT_KEY = "about";
	public static final String RATE_KEY = "rate";
	public static final String WEBSITE_KEY = "website";
	public static final String DONATE_KEY = "donate";
	public static final String OTHERS_KEY = "others";
	public static final String CONTACT_KEY = "contact";
	public static final String REMOVE_ADS = "remove_ads";
	
	/**
	 * Launch market url.
	 * 
	 * @param ctx
	 * @param appPackage
	 */
	public static void launchMarketLink(Context ctx, String appPackage) {

		// A null context or package makes the call a no-op.
		if (ctx != null && appPackage != null) {

			try {
				Intent toMarket = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + appPackage));
				// NEW_TASK is needed when ctx is not an Activity; starting an activity from an
				// application context without it throws.
				toMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(toMarket);
				
			} catch (Exception e) {
				// Reached when nothing handles the store scheme; the package id is carried over
				// into the web query.
				Intent toMarket = new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("http://play.google.com/store/apps/details?id=" + appPackage));
				toMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(toMarket);
			}
		}
	}
	
	/**
	 * Launch Samsung App market url.
	 * 
	 * @param ctx
	 * @param appPackage
	 */
	@SuppressLint("InlinedApi")
	public static void launchSamsungLink(Context ctx, String appPackage) {

		if (ctx != null && appPackage != null) {

			try {
				// This intent has data but no action set.
				Intent intent = new Intent();
				intent.setData(Uri.parse("samsungapps://ProductDetail/" + appPackage));
				// CLEAR_TOP finishes any activities above an existing instance of the target
				// activity in its task.
				int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;

				// FLAG_INCLUDE_STOPPED_PACKAGES exists only from API 12, so it is added only
				// there; it lets the intent match components of apps in the stopped state.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
					flags |= Intent.FLAG_INCLUDE_STOPPED_PACKAGES;
				}

				intent.addFlags(flags);
				ctx.startActivity(intent);

			} catch (Exception e) {

				// The web fallback uses the same flag set as the scheme attempt.
				Intent toMarket = new Intent();
				toMarket.setData(Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + appPackage));

				int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
					flags |= Intent.FLAG_INCLUDE_STOPPED_PACKAGES;
				}

				toMarket.addFlags(flags);
				ctx.startActivity(toMarket);
			}
		}
	}
	
	/**
	 * Launch Slideme market url.
	 * 
	 * @param ctx
	 * @param appPackage
	 */
	public static void launchSlideme(Context ctx, String appPackage) {
		
		if (ctx != null && appPackage != null) {
			// Same scheme-first, web-fallback pattern as launchMarketLink.
			try {
				Intent toMarket = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("sam://details?bundleId=BUNDLE_ID"));
				toMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(toMarket);
				
			} catch (Exception e) {
				Intent toMarket = new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("http://slideme.org/application/minesweeper-7"));
				toMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(toMarket);
			}
		}			
	}
	
	/**
	 * Launch Amazon url
	 * 
	 * @param ctx
	 * @param appPackage
	 */
	public static void launchAmazon(Context ctx, String appPackage) {

		if (ctx != null && appPackage != null) {

			try {
				// Amazon's app scheme takes the package as the p query parameter, like its web
				// fallback.
				Intent toMarket = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("amzn://apps/android?p=" + appPackage));
				toMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(toMarket);

			} catch (Exception e) {
				Intent toMarket = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + appPackage));
				toMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(toMarket);
			}
		}
	}
	
	/**
	 * Search Apps on Google Play by developer name.
	 * 
	 * @param ctx
	 */
	public static void searchMarketLink(Context ctx) {
		if (ctx != null) {

			try {
				// Searches by a fixed query restricted to apps; takes no package argument.
				Intent toMarket = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://search?q=Jane+Doe&c=apps"));
				toMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(toMarket);
				
			} catch (Exception e) {
				Intent toMarket = new Intent(android.content.Intent.ACTION_VIEW, Uri
						.parse("http://play.google.com/store/search?q=Jane+Doe&c=apps"));
				toMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(toMarket);
			}
		}
	}
	
	
	/**
	 * Search Apps in Samsung App market by developer name.
	 * 
	 * @param ctx
	 */
	@SuppressLint("InlinedApi")
	public static void searchSamsungLink(Context ctx) {
		if (ctx != null) {

			try {
				Intent intent = new Intent();
				// Fixed seller path, with the same flag handling as launchSamsungLink.
				intent.setData(Uri.parse("samsungapps://SellerDetail/SELLER_ID"));
				int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
					flags |= Intent.FLAG_INCLUDE_STOPPED_PACKAGES;
				}

				intent.addFlags(flags);
				ctx.startActivity(intent);

			} catch (Exception e) {
				Intent toMarket = new Intent();
				toMarket.setData(Uri.parse("http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=SELLER_ID"));

				int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
					flags |= Intent.FLAG_INCLUDE_STOPPED_PACKAGES;
				}

				toMarket.addFlags(flags);
				ctx.startActivity(toMarket);
			}
		}
	}
	
	/**
	 * Search Apps in Slideme App market by developer name.
	 * 
	 * @param ctx
	 */
	public static void searchSlideme(Context ctx) {
		if (ctx != null) {

			try {
				// Fixed publisher search in the store's own scheme; the fallback opens the
				// matching web profile.
				Intent toMarket = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("sam://search?q=pub:janedoe"));
				toMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(toMarket);

			} catch (Exception e) {
				Intent toMarket = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://slideme.org/user/janedoe"));
				toMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(toMarket);
			}
		}
	}
	
	/**
	 * Search Apps in Amazon App Market by developer name.
	 * 
	 * @param ctx
	 */
	public static void searchAmazon(Context ctx) {
		if (ctx != null) {

			try {
				Intent toMarket = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("amzn://apps/android?s=Jane Doe"));
				toMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(toMarket);

			} catch (Exception e) {
				Intent toMarket = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://www.amazon.com/gp/mas/dl/android?s=Jane Doe"));
				toMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(toMarket);
			}
		}
	}

	/**
	 * Launch le lien d'une URL.
	 * 
	 * @param ctx Le contexte.
	 * @param url L'url.
	 */
	public static void launchUrl(Context ctx, String url) {
		// Null, empty or whitespace-only URLs are ignored; there is no fallback, so if nothing
		// handles the URL, startActivity throws.
		if (ctx != null && url != null && !"".equals(url.trim())) {
			Intent toUrl = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			toUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(toUrl);
		}
	}

	/**
	 * Utilitaire pour "contacter l'éditeur".
	 * 
	 * @param ctx Le contexte.
	 */
	public static void contact(Context ctx) {
		// No null check on ctx here, unlike the store helpers. EXTRA_EMAIL takes a String array;
		// recipient and subject come from string resources.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(EMAIL_TYPE);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { ctx.getString(R.string.email) });
		intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.email_subject));

		// The chooser is the intent actually started, so NEW_TASK goes on it rather than on the
		// inner send intent; the user picks the mail app each time.
		Intent choose = Intent.createChooser(intent, ctx.getString(R.string.choose_email));
		choose.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(choose);
	}

	/**
	 * Affichage de la boite de dialogue "A Propos".
	 * 
	 * @param activity
	 * 					Une activité ;).
	 */
	public static void showAbout(Activity activity) {
		// The dialog builder is given an Activity rather than a plain Context; show builds and
		// displays the dialog in one call.
		new MaterialDialog.Builder(activity).title(R.string.about_title).content(R.string.about_msg)
				.positiveText(android.R.string.ok).show();
	}
}
