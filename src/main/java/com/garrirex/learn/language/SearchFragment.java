/*
 * Searches the word list as the user types and shows matches; some results need an in-app
 * purchase. afterTextChanged calls search, which drops repeats and starts a SearchThread. The
 * thread decrypts each row of a cached all-words cursor, collects the ids whose columns contain
 * the query, and posts a cursor of those rows to handler, which swaps it into the adapter on the
 * main thread. Tapping a result opens the detail screen when it is free or purchased; otherwise it
 * starts checkout, and onSuccess records the purchase where isPurchased looks for it.
 */
package com.garrirex.learn.language;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bokay.learn.language.arabic.free.R;
import com.google.analytics.tracking.android.k;
import com.garrirex.billing.BillingSession;
import com.garrirex.billing.PaymentAction;
import com.garrirex.billing.PurchaseListener;
import com.garrirex.billing.PurchaseStatus;
import com.garrirex.util.AlertDialogMenu;
import com.garrirex.util.AppLog;
import com.garrirex.util.ApplicationContext;
import com.garrirex.util.Base64Codec;
import com.garrirex.util.CipherUtil;
import com.garrirex.util.PreferencesWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class SearchFragment extends Fragment implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, PurchaseListener {
	private EditText searchBox;
	private ImageButton clearButton;
	private SentenceListAdapter wordAdapter;
	private LinearLayout statusLayout;
	private ApplicationContext app;

	private String logTag = "SearchMenuFragment";
	private String searchWord = null;
	/**
	 * The last accepted query. Starting at "" means the first non-blank input always runs, and a
	 * later query equal to it, ignoring case, is skipped.
	 */
	private String lastQuery = "";
	private int queryMode = 2;
	private char firstChar;
	private PreferencesWrapper prefs;
	private String[] chapterTitles;
	/**
	 * Null until startBilling runs while no purchase is recorded and the network is usable. Every
	 * use checks for null, so without a session a locked tap while online does nothing.
	 */
	private BillingSession checkout;

	/**
	 * Loaded from queryAllWords once and reused by every search. It is reloaded only when null or
	 * empty, and closed in onDestroyView.
	 */
	private Cursor wordCursor;

	/**
	 * Cleared at the start of each scan; only the search thread fills it, while it holds the
	 * fragment lock.
	 */
	private List<String> resultIds = new ArrayList<String>();
	private Cursor resultCursor;
	/**
	 * translation, transliteration and headword are scratch values the search thread overwrites
	 * for every row it scans.
	 */
	private String translation;
	private String transliteration;
	private String headword;

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		AppLog.info(logTag, "------onCreateView=");
		final View view = inflater.inflate(R.layout.search_menu_fragment, null);

		clearButton = (ImageButton) view.findViewById(R.id.search_clear_bt);
		clearButton.setOnClickListener(this);

		searchBox = (EditText) view.findViewById(R.id.search_query);
		searchBox.addTextChangedListener(this);
		statusLayout = (LinearLayout) view.findViewById(R.id.text_chat_login_status_layout);

		statusLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setVisibility(View.GONE);
				return false;
			}
		});

		return view;
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppLog.info(logTag, "------onActivityCreated=");

		prefs = new PreferencesWrapper(getActivity());
		app = (ApplicationContext) getActivity().getApplicationContext();

		// Indexed in onItemClick by the chapter part of a word's category id.
		chapterTitles = getResources().getStringArray(R.array.cate0);

		ListView listView = (ListView) getView().findViewById(R.id.searchListView);

		wordAdapter = new SentenceListAdapter(getActivity());

		listView.setAdapter(wordAdapter);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(this);
		listView.setSaveEnabled(false);
		
		AppLog.info("life", "Dictionary onStop");

	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.info(logTag, "------onCreate=");
	}

	@Override
	public final void onResume() {
		super.onResume();
		AppLog.info(logTag, "------onResume=");
	}

	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);
		AppLog.info(logTag, "------onAttach=");
	}

	public final void startBilling() {
		// A recorded purchase or no network leaves checkout null, which disables the purchase path
		// in onItemClick.
		if (!isPurchased() && prefs.isNetworkUsable()) {
			checkout = BillingSession.getInstance(getActivity(), this);
		}
	}

	public final void stopBilling() {
		if (checkout != null) {
			checkout.destroy();
		}
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		AppLog.info(logTag, "------onSaveInstanceState=");

	}

	private boolean isPurchased() {
		boolean purchased = false;
		try {
			// product index padded to three digits
			final String index = String.valueOf(0);
			// With index "0" (length 1), "000".substring(0, 2) gives "00", so the suffix is "000".
			// An index of up to three digits always ends up three characters long.
			final String productKey = "bokayarabic" + "000".substring(0, 3 - index.length()) + index;
			// Both the preference key and its value are Base64, matching what onSuccess writes.
			// Any exception on the way, such as a missing or undecodable value, is caught and the
			// result stays false.
			final String enstr = prefs.getStringOrDefault(Base64Codec.encode(productKey.getBytes()));
			final byte[] decrypted = Base64Codec.decode(enstr);
			final String destr = new String(decrypted, "UTF-8");
			// onSuccess stores the prefix followed by the order id, so a stored value counts as a
			// purchase whenever it contains that prefix.
			purchased = !TextUtils.isEmpty(destr)?destr.contains("bokayarabic"):purchased;
		} catch (Exception ignore) {
		}
		return purchased;
	}

	@Override
	public final void onStop() {
		super.onStop();
		AppLog.info(logTag, "------onStop=");
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (checkout != null) {
			checkout.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		AppLog.info(logTag, "------onDestroyView=");

		if (checkout != null) {
			checkout.destroy();
		}

		// Both cursors are closed and nulled here. The next search after the view is recreated
		// reloads the full list because wordCursor is null.
		if (wordCursor != null) {
			wordCursor.close();
			wordCursor = null;
		}

		if (resultCursor != null) {
			resultCursor.close();
			resultCursor = null;
		}

		// Detaching the cursor makes the adapter stop reading from a cursor that has just been
		// closed.
		wordAdapter.changeCursor(null);
	}

	/**
	 * Synchronized on the fragment, the same lock SearchThread takes, so lastQuery and searchWord
	 * are not changed halfway through a scan.
	 */
	private synchronized void search(final String q) {
		String query = q.trim();

		// Example: "  Hello " is trimmed to "Hello" and searched; typing "hello" next is skipped
		// as a repeat; "**" alone is skipped because it has nothing left once the asterisks are
		// removed.
		if (TextUtils.isEmpty(query) || query.equalsIgnoreCase(lastQuery)
				|| query.replace("*", "").equalsIgnoreCase("")) {
			return;
		}

		lastQuery = query;
		searchWord = query;
		wordAdapter.markLoading();

		// Each accepted query starts its own thread, but scans run one at a time because each
		// holds the fragment lock for its whole body.
		new SearchThread().start();
	}

	private final class SearchThread extends Thread {
		@Override
		public final void run() {
			super.run();
			Looper.prepare();

			// search() sets searchWord under the same lock
			synchronized (SearchFragment.this) {
				// The full cursor is reused unless it is missing or empty, so the all-words query
				// normally runs only for the first search.
				if (wordCursor == null || wordCursor.getCount() == 0) {
					wordCursor = app.database.queryAllWords();
				}

				final Cursor localCursor = wordCursor;
				synchronized (localCursor) {
					try {
						if (!TextUtils.isEmpty(searchWord)) {
							AppLog.info("query", "------START------searchWord="
									+ searchWord);
							// The first character alone decides the branch: input starting with a
							// Latin letter is lower-cased in the ENGLISH locale, and anything else
							// goes through CipherUtil.normalize.
							firstChar = Character.toLowerCase(searchWord.charAt(0));

							// Latin input is compared in lower case
							if (firstChar >= 'a' && firstChar <= 'z') {
								searchWord = searchWord.toLowerCase(Locale.ENGLISH);
							} else {
								searchWord = CipherUtil.normalize(searchWord);
							}

							resultIds.clear();
							// Every row is scanned: column 0 is the id, and columns 1, 2 and 3 are
							// decrypted with the same key. Each is lower-cased and tested for
							// containing the query, so "ell" matches a row whose column 3 reads
							// "Hello".
							localCursor.moveToFirst();

							while (!localCursor.isAfterLast()) {
								translation = new String(CipherUtil.decrypt(
										localCursor.getBlob(3),
										ApplicationContext.decryptKey));
								transliteration = new String(CipherUtil.decrypt(
										localCursor.getBlob(2),
										ApplicationContext.decryptKey));
								headword = new String(CipherUtil.decrypt(
										localCursor.getBlob(1),
										ApplicationContext.decryptKey));
								headword = headword.toLowerCase(Locale.ENGLISH);
								if (headword.contains(searchWord)
										|| transliteration.toLowerCase(Locale.ENGLISH).contains(searchWord)
										|| translation.toLowerCase(Locale.ENGLISH).contains(searchWord)) {
									// Only ids are collected during the scan; the displayed rows
									// come from the second query below.
									resultIds.add(localCursor.getString(0));
								}
								localCursor.moveToNext();
							}

							AppLog.info("query", "------size=" + resultIds.size()
									+ "------END------");
							resultCursor = app.database.queryWordsByIds(resultIds
									.toArray(new String[resultIds.size()]));
							// The message code 1 matches the only case handleMessage acts on, and
							// the cursor travels as the message object.
							handler.sendMessage(handler.obtainMessage(1, resultCursor));
						}

					}

					catch (Exception e) {
						AppLog.error("query", "------Exception=" + e);
					}
				}
			}
			// nothing is posted to this thread's looper, so it returns at once and the thread ends
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Built when the fragment is constructed, so it is bound to that thread's looper. Messages
	 * sent from SearchThread therefore run handleMessage there, where the adapter can be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public final void handleMessage(final Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 1:
				// the cursor of the search that sent it, so each one reaches the adapter, which
				// closes the one before
				final Cursor resultCursor = (Cursor) msg.obj;
				// A cursor already closed, for example by onDestroyView while the message was
				// queued, is not handed to the adapter.
				if (resultCursor != null && !resultCursor.isClosed()) {
					wordAdapter.changeCursor(resultCursor);
				}
				break;
			}
		}
	};

	@Override
	public final void onItemClick(final AdapterView<?> list, final View view, final int position,
			final long id) {
		// The adapter's item is used as a cursor positioned at the tapped row. Column 1 is the
		// category id, column 0 the word id and column 6 the star value.
		Cursor crs = (Cursor) wordAdapter.getItem(position);
		int catId = crs.getInt(1);
		// Worked example: catId 305 gives cate 5, so the row is locked unless purchased, and its
		// chapter title is chapterTitles[305/100 - 1] = chapterTitles[2]. A cate of 1 or 2 always
		// opens the row.
		int cate = catId%100;
		boolean isVip = isPurchased();
		
		// categories from index 3 on need the purchase
		if (cate<3||isVip) {
			Intent intent = new Intent(getActivity(), WordDetailView.class);
			intent.putExtra("word_detail_id", crs.getString(0));
			intent.putExtra("daily_cat_id", String.valueOf(catId));
			intent.putExtra("daily_chapter_title", chapterTitles[catId/100-1]);
			intent.putExtra("daily_sentence_star", crs.getInt(6));

			startActivity(intent);
		} else {
			if (prefs.isNetworkUsable()) {
				if (checkout != null) {
					// The order id is "learnapp" plus the current time in milliseconds. onSuccess
					// later stores it as part of the purchase record.
					String product, transactionID = "learnapp"
							+ System.currentTimeMillis();
					final String index = String.valueOf(0);
					// The same padded product id as in isPurchased, so a completed checkout writes
					// exactly the key that isPurchased reads.
					product = "bokayarabic"
							+ "000".substring(0, 3 - index.length()) + index;
					k.b().a("Billing", "GG-BillingStart-S",
							"GG In-App Billing " + product, 1l);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("productId", product);
					params.put("order", transactionID);
					checkout.startCheckout(params, PaymentAction.CHECKOUT);
				}
			} else {
				// When offline, a dialog is shown instead of checkout, with a title, a network
				// entry and a cancel entry, in that order.
				ArrayList<Integer> menuIds = new ArrayList<Integer>();
				menuIds.add(0, AlertDialogMenu.TITLE);
				menuIds.add(AlertDialogMenu.NETWORK);
				menuIds.add(AlertDialogMenu.CANCEL);
				new AlertDialogMenu(getActivity(),
						getResources().getString(R.string.app_check_the_network_set),
						menuIds).show();
			}

		}

	}

	@Override
	public final void afterTextChanged(final Editable s) {

		// Any non-empty text triggers a search, and search itself filters blanks and repeats.
		// Clearing the box brings the status layout back, while a touch on that layout hides it
		// again.
		if (s.length() != 0) {
			search(s.toString());
			statusLayout.setVisibility(View.GONE);
		} else {
			statusLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void beforeTextChanged(final CharSequence s, final int start, final int count,
			final int after) {
		// Ignore
	}

	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before,
			final int count) {
		// Ignore
	}

	@Override
	public final void onClick(final View view) {
		switch (view.getId()) {
		case R.id.search_clear_bt:
			// Setting empty text fires afterTextChanged, which shows the status layout, and then
			// the keyboard is requested again.
			searchBox.setText("");

			final InputMethodManager manager = (InputMethodManager) app
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
			break;
		}
	}

	@Override
	public final void onSuccess(final PurchaseStatus status,
			final HashMap<String, String> resultParams) {
		// Only a successful checkout is acted on; every other status passed here is ignored.
		if (status == PurchaseStatus.STATUS_CHECKOUT_SUCCESS) {
			final String product = resultParams.get("productId");
			final String transactionId = resultParams.get("order");
			final String trackAction = resultParams.get("trackAction");
			final String trackMsg = resultParams.get("trackMsg");
			// saving into shared prefs to indicate the product has been
			// purchased

			prefs.putString(Base64Codec.encode(product.getBytes()),
					Base64Codec.encode(("bokayarabic" + transactionId).getBytes()));
			k.b().a("Billing", trackAction + "-S", trackMsg, 1l);

			if (wordAdapter != null) {
				// Redraws the result rows after the purchase is recorded; a later tap then reads
				// the new record through isPurchased.
				wordAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public final void onFailure(final PurchaseStatus status,
			final HashMap<String, String> resultParams) {
		// Only the checkout-failure status shows the dialog; other failure statuses do nothing.
		if (status == PurchaseStatus.STATUS_CHECKOUT_FAILURE) {
			// error message
			final String errorMessage = "Error: "
					+ "Payment fails or is canceled,Please try again later.Thank you!";
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(errorMessage);
			builder.setNeutralButton("OK", null);
			builder.create().show();

			final String trackAction = resultParams.get("trackAction");
			final String trackMsg = resultParams.get("trackMsg");
			k.b().a("Billing", trackAction + "-S", trackMsg, 1l);
		}
	}
}
