/*
 * Looks up prepaid meter information by loading a utility web page in a WebView. It injects a
 * bundled script that submits the entered id or meter number, and receives the results back
 * through a JavaScript bridge. The script calls setData with a '><'-separated string, which
 * setTokens parses into two token lists and a customer record; the record is stored in the
 * database and shown in labels and in two tabbed fragments. The flags timeout, bError and
 * isRedirected are shared by the button handler, the WebViewClient callbacks and a background
 * timer thread, and are reset before each lookup. The static mDbHelper opened here is also used by
 * ItemsActivity, which returns a chosen record.
 */
package com.alronix.token_pln;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.alronix.SQLite.DatabaseAdapter;
import com.alronix.SQLite.Item;
import com.alronix.lib.Tools;
import com.alronix.lib.fragmentactivity.AdMobFragmentActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MainActivity extends AdMobFragmentActivity {

    /**
     * Shared with ItemsActivity; it is opened in onCreate and closed in onDestroy.
     */
    public static DatabaseAdapter mDbHelper;

    private ProgressDialog pDialog;

    private String urlPre = "https://layanan.pln.co.id/InfoPrepaid.html";

    /**
     * Set in onCreate and refreshed in onResume; while it is false the lookup button shows a
     * timeout message instead of loading.
     */
    private boolean isOnline;

    /**
     * True means the field takes a customer id, false a meter number. It also selects the mode
     * string passed to the script and which returned identifier onActivityResult uses.
     */
    private boolean isId = true;

    private Activity act;

    public static final int GET_ID_OR_NO_METER = 1;

    public static final String PUBLIC_STATIC_STRING_IDENTIFIER = "com.alronix.token_pln";

    private ViewHolder holder;

    /**
     * Stays true until a page finishes or an error arrives; the 10-second timer thread reports a
     * timeout only if it is still true.
     */
    private boolean timeout = true;

    /**
     * Set once an error or a timeout has been reported, so the other path does not report again
     * and onPageFinished skips the injection.
     */
    private boolean bError = false;

    /**
     * Set when shouldOverrideUrlLoading reloads a page itself, so that the next page start skips
     * the timer and a finish before that start skips the injection.
     */
    private boolean isRedirected;

    private String strIdPel;

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// Order matters here. Token's static titles and type must be set before any Token is parsed,
	// and the database must be open before setTokens stores a record. The holder must also exist
	// before setVisibility and the listeners use its views, and the bridge is registered as
	// "Android", the name the injected script calls.
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_main);

	act = this;

	Resources res = getResources();
	Token.title = res.getStringArray(R.array.initList);
	Token.token_type = res.getString(R.string.token_type);

	String android_id = Settings.Secure.getString(this.getContentResolver(),
		Settings.Secure.ANDROID_ID);

	initAdMob(android_id, findViewById(R.id.adView));

	mDbHelper = DatabaseAdapter.getInstance(getBaseContext());
	mDbHelper.openConnection();

	isOnline = Tools.isOnline(this);

	holder = new ViewHolder(act);

	setVisibility(true);
	holder.mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
	WebSettings webSettings = holder.mWebView.getSettings();
	webSettings.setJavaScriptEnabled(true);

	setWebview();
	setOnChangedInput();
	setOnClickButton();
	setTabHost();
    }

    /**
     * Tab 0 holds TokenFragment for the first list and tab 1 holds TokenNonFragment for the
     * second; setFragmentList fetches them by these indexes.
     */
    private void setTabHost() {
	holder.tabhost.setup();

	holder.mTabsAdapter = new TabsAdapter(this, holder.tabhost, holder.mViewPager);

	holder.mTabsAdapter.addTab(
		holder.tabhost.newTabSpec("1").setIndicator(getString(R.string.his_1)),
		TokenFragment.class, null);
	holder.mTabsAdapter.addTab(
		holder.tabhost.newTabSpec("2").setIndicator(getString(R.string.his_2)),
		TokenNonFragment.class, null);
    }

    private void setWebview() {
	// Intercepts every navigation: returning true stops the WebView's own load, and only utility
	// pages are then loaded explicitly, so pages from other hosts never open in this view.
	holder.mWebView.setWebViewClient(new WebViewClient() {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (isUtilityPage(url)) {
		    view.loadUrl(url);
		    isRedirected = true;
		}
		return true;
	    }

	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Marks the error before reporting, so the timer thread sees bError and does not report a
		// second timeout.
		timeout = false;
		bError = true;
		new WebAppInterface(act).timeout();
		super.onReceivedError(view, errorCode, description, failingUrl);
	    }

	    @Override
	    public void onPageStarted (WebView view, String url, Bitmap favicon) {
		// Starts a timer only when this page start was not caused by our own reload, and clears
		// the flag afterwards so the next start is treated normally.
		if (!isRedirected) {
		    new Thread(new Runnable() {
			public void run() {
			    try {
				// Waits 10 seconds off the UI thread; timeout() switches back to the UI thread by
				// itself.
				Thread.sleep(10000);
			    } catch (InterruptedException e) {
				e.printStackTrace();
			    }
			    if (timeout && !bError) {
				bError = true;
				new WebAppInterface(act).timeout();
			    }
			}
		    }).start();
		}
		isRedirected = false;
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
		timeout = false;
		if (!isRedirected && !bError) {
		    // The script file is injected before the call, so runSetDataPrepaid exists when it is
		    // invoked with the input and the mode "id" or "no".
		    injectScriptFile(view, "js/script.js");
		    // escape the input so it stays inside the JS string literal
		    String strId = holder.editId.getText().toString().replace("\\", "\\\\").replace("'", "\\'");
		    String strMode = "no";
		    if (isId) {
			strMode = "id";
		    }
		    holder.mWebView.loadUrl("javascript:runSetDataPrepaid('" + strId + "','" + strMode + "')");
		}
	    }
	});
    }

    /** Only the utility's own pages, over https, may load in the WebView that holds the bridges. */
    private boolean isUtilityPage(String url) {
	// Requires both https and the same host as urlPre; for example, an http URL on that host or an
	// https URL on another host returns false.
	Uri uri = Uri.parse(url);
	return "https".equals(uri.getScheme()) && Uri.parse(urlPre).getHost().equals(uri.getHost());
    }

    /**
     * Makes fresh adapters for both lists, fetches the fragments from the tabs adapter once and
     * caches them, skips the refresh of any fragment that is still null, then selects the first
     * tab.
     */
    private void setFragmentList() {
	MyExpandableListAdapter adapter1 = new MyExpandableListAdapter(getLayoutInflater(), this, holder.tokens);
	MyExpandableListAdapter adapter2 = new MyExpandableListAdapter(getLayoutInflater(), this, holder.tokenNons);

	if (holder.tokenFragment == null) {
	    holder.tokenFragment = (TokenFragment) holder.mTabsAdapter.getItem(0);
	}
	if (holder.tokenNonFragment == null) {
	    holder.tokenNonFragment = (TokenNonFragment) holder.mTabsAdapter.getItem(1);
	}

	if (holder.tokenFragment != null) {
	    holder.tokenFragment.refreshList(adapter1);
	}
	if (holder.tokenNonFragment != null) {
	    holder.tokenNonFragment.refreshList(adapter2);
	}

	holder.mTabsAdapter.onPageSelected(0);
    }

    /**
     * Hides the second tab when its list is empty and hides the detail rows and tabs when the id
     * label is empty. The tabs are also hidden when there are no tokens, even if details exist.
     * Dismissing the progress dialog marks the end of each lookup.
     */
    private void setList() {
	setFragmentList();
	if (holder.tokenNons.size() == 0) {
	    holder.tabhost.getTabWidget().getChildAt(1).setVisibility(View.GONE);
	} else {
	    holder.tabhost.getTabWidget().getChildAt(1).setVisibility(View.VISIBLE);
	}
	if (holder.tv11.getText().toString().equalsIgnoreCase("")) {
	    holder.ll1.setVisibility(View.GONE);
	    holder.ll2.setVisibility(View.GONE);
	    holder.ll3.setVisibility(View.GONE);
	    holder.ll4.setVisibility(View.GONE);
	    holder.tabhost.setVisibility(View.GONE);
	} else {
	    holder.ll1.setVisibility(View.VISIBLE);
	    holder.ll2.setVisibility(View.VISIBLE);
	    holder.ll3.setVisibility(View.VISIBLE);
	    holder.ll4.setVisibility(View.VISIBLE);
	    holder.tabhost.setVisibility(View.VISIBLE);
	}
	if (holder.tokens.size() > 0) {
	    holder.txtMsg.setText(getString(R.string.clickShare));
	} else {
	    holder.tabhost.setVisibility(View.GONE);

	    holder.txtMsg.setText(getString(R.string.no_record));
	}

	if (pDialog != null) {
	    pDialog.dismiss();
	}
    }

    private void setOnClickButton() {
	holder.btnInfo.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		if (isOnline) {
		    if (holder.editId.getText().toString().equalsIgnoreCase("")) {
			holder.txtMsg.setText(getString(R.string.blank));
		    } else {
			holder.editId.clearFocus();
			// to hide keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(holder.editId.getWindowToken(), 0);

			// Resets the shared flags so the previous lookup cannot suppress this lookup's timer,
			// error handling or injection, then reattaches the client and loads the start page.
			bError = false;
			timeout = true;
			isRedirected = false;
			setWebview();
			holder.mWebView.loadUrl(urlPre);

			pDialog = new ProgressDialog(MainActivity.this);
			pDialog.setMessage(getString(R.string.in_progress));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();

		    }
		} else {
		    holder.txtMsg.setText(getString(R.string.time_out));
		}
	    }
	});
    }

    /**
     * Limits the field to 12 characters for an id or 11 for a meter number, and switches the hint
     * and the autocomplete source to match.
     */
    private void setVisibility(boolean b) {
	isId = b;
	holder.setAutoComplete(b);
	if (isId) {
	    holder.editId.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});
	    holder.editId.setHint(R.string.lbl_id);
	}	else {
	    holder.editId.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
	    holder.editId.setHint(R.string.lbl_nometer);
	}
    }

    private void setOnChangedInput() {
	holder.sInput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		setVisibility(isChecked);
	    }
	});
    }

    /**
     * Base64-encodes the whole asset so quotes and line breaks in the script cannot end the
     * single-quoted JavaScript string; the page decodes it with atob and appends it to head. A
     * read error is only printed, which leaves the page without the script.
     */
    private void injectScriptFile(WebView view, String scriptFile) {
	InputStream input;
	try {
	    input = getAssets().open(scriptFile);
	    byte[] buffer = new byte[input.available()];
	    input.read(buffer);
	    input.close();

	    // String-ify the script byte-array using BASE64 encoding !!!
	    String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
	    view.loadUrl("javascript:(function() {" +
		    "var parent = document.getElementsByTagName('head').item(0);" +
		    "var script = document.createElement('script');" +
		    "script.type = 'text/javascript';" +
		    // Tell the browser to BASE64-decode the string into your script !!!
		    "script.innerHTML = window.atob('" + encoded + "');" +
		    "parent.appendChild(script)" +
		    "})()");
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Expects field 0 to be "id;meter;name;tariff;power", followed by the first-list entries, then
     * the second-list entries, with the count of first-list entries as the last field. Example:
     * "A;B;C;D;E><t1><t2><n1><2" splits into 5 parts and gives iLastLine 2, so t1 and t2 go to
     * tokens and n1, at index 3 below 4, goes to tokenNons. Blank entries are skipped.
     */
    public void setTokens(String strTokens) {
	holder.tokens = new ArrayList<Token>();
	holder.tokenNons = new ArrayList<Token>();

	String[] strLines = strTokens.split("><");

	if (strLines.length > 0) {
	    int iLastLine = Integer.parseInt(strLines[strLines.length - 1]);

	    for (int x = 1; x <= iLastLine; x++) {
		if (!strLines[x].trim().equalsIgnoreCase("")) {
		    holder.tokens.add(new Token(strLines[x]));
		}
	    }

	    for (int x = (iLastLine + 1); x < (strLines.length - 1); x++) {
		if (!strLines[x].trim().equalsIgnoreCase("")) {
		    holder.tokenNons.add(new Token(strLines[x]));
		}
	    }

	    String[] strDetails = strLines[0].split(";");

	    // Stores a record only when the id field is not blank; a non-empty id also starts the
	    // separate name lookup in getName.
	    if (!strDetails[0].trim().equalsIgnoreCase("")) {
		Item itemRecord = new Item();
		itemRecord.setIdPel(strDetails[0]);
		itemRecord.setNoMeter(strDetails[1]);
		itemRecord.setNama(strDetails[2]);
		itemRecord.setTarifDaya(strDetails[3] + "/" + strDetails[4]);

		if (!itemRecord.getIdPel().isEmpty()) {
		    strIdPel = itemRecord.getIdPel();
		    getName();
		}
		mDbHelper.insertItemRecord(itemRecord);
	    }

	    // Fills the labels even when no record is stored; the id and the meter number pass through
	    // Token.setRemark.
	    holder.tv11.setText(Token.setRemark(strDetails[0]));
	    holder.tv21.setText(Token.setRemark(strDetails[1]));
	    holder.tv31.setText(strDetails[2]);
	    holder.tv41.setText(strDetails[3] + "/" + strDetails[4]);
	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = new MenuInflater(this);
	inflater.inflate(R.menu.activity_main, menu);
	return super.onCreateOptionsMenu(menu); 
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// The returned list holds the id at index 0 and the meter number at index 1, so the current
	// mode decides which one fills the field.
	if (requestCode == GET_ID_OR_NO_METER) {
	    if (resultCode == RESULT_OK) {
		ArrayList<String> retStrArrayList = data
			.getStringArrayListExtra(MainActivity.PUBLIC_STATIC_STRING_IDENTIFIER);

		if (retStrArrayList.size() > 0) {
		    if (isId) {
			holder.editId.setText(retStrArrayList.get(0));
		    } else {
			holder.editId.setText(retStrArrayList.get(1));
		    }
		}
	    }
	}    
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	if (item.getItemId() == android.R.id.home) {
	    // backpressed
	    finish();
	    return true;
	}
	else if (item.getItemId() == R.id.setting) {
	    // The record chosen there comes back to onActivityResult under this request code.
	    Intent i = new Intent(this, ItemsActivity.class);
	    startActivityForResult(i, GET_ID_OR_NO_METER);
	}
	else if (item.getItemId() == R.id.about) {
	    String strText = getString(R.string.app_name) + "\n";
	    strText += getString(R.string.author) + "\n";
	    strText += getString(R.string.website) + "\n";
	    try {
		strText += getString(R.string.appVersion) + ": " +
			getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "\n";
		strText += getString(R.string.appCode) + ": " +
			getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "\n";
	    } catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	    }

	    Toast.makeText(this, strText,
		    Toast.LENGTH_LONG).show();
	} 
	return super.onOptionsItemSelected(item);
    }

    /**
     * The page script calls these methods under the name "Android" on a WebView background thread,
     * so each one posts its UI work with runOnUiThread.
     */
    public class WebAppInterface {
	Activity mActivity;

	/** Instantiate the interface and set the context */
	WebAppInterface(Activity activityFromMain) {
	    mActivity = activityFromMain;
	}

	@JavascriptInterface
	public void log(String strMsg) {
	    System.out.println("JavaScript: " + strMsg);
	}

	@JavascriptInterface
	public void setData(final String bigString) {
	    // Clears the four labels first; an empty string then only empties the first list, and any
	    // other string is parsed. setList then redraws and dismisses the progress dialog.
	    runOnUiThread(new Runnable() {
		public void run() {
		    holder.tv11.setText("");
		    holder.tv21.setText("");
		    holder.tv31.setText("");
		    holder.tv41.setText("");

		    if (bigString.equalsIgnoreCase("")) {
			holder.tokens.clear();
		    } else
			setTokens(bigString);
		    setList();
		}
	    });
	}

	@JavascriptInterface
	public void invalidData() {
	    runOnUiThread(new Runnable() {
		public void run() {
		    // This already runs on the UI thread, so setData's runOnUiThread body runs at once:
		    // the message setList writes is set first and then replaced by this one.
		    setData("");
		    holder.txtMsg.setText(getString(R.string.invalid));
		}
	    });
	}

	@JavascriptInterface
	public void timeout() {
	    runOnUiThread(new Runnable() {
		public void run() {
		    setData("");
		    holder.txtMsg.setText(getString(R.string.time_out));
		}
	    });
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	isOnline = Tools.isOnline(this);
    }

    @Override
    public void onDestroy() {
	if (mDbHelper != null) {
	    mDbHelper.closeConnection();
	}
	super.onDestroy();
    }

    /**
     * Builds a title line, the token's own text and one "title: value" line per item, copies the
     * text to the clipboard and then offers it through the share chooser.
     */
    public void shareText(Token token) {
	String subject = getString(R.string.app_name) + " - " + getString(R.string.author);
	String shareBody = subject + "\n";
	shareBody += token.toString() + "\n";
	for (int x = 0; x < token.items.size(); x++) {
	    Token.Item item = token.items.get(x);
	    shareBody += item.title + ": " + item.value + "\n";
	}

	ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	ClipData clip = ClipData.newPlainText(subject, shareBody);
	clipboard.setPrimaryClip(clip);

	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	sharingIntent.setType("text/plain");
	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
	startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));	
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface" })
    private void getName() {
	WebView wv = (WebView) findViewById(R.id.webview1);
	wv.getSettings().setJavaScriptEnabled(true);
	wv.addJavascriptInterface( new MyJavaScriptInterface(), "HTMLOUT");

	wv.setWebViewClient( new WebViewClient() {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return !isUtilityPage(url);
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
		view.loadUrl("javascript:window.HTMLOUT.showHTML(document.getElementById('x-widget-7-input').innerHTML);");
	    }
	});
	// Load page and wait result
	wv.loadUrl("https://layanan.pln.co.id/ebill/InfoRekening.html?idpel=" + Uri.encode(strIdPel));
    }

    class MyJavaScriptInterface {
	@JavascriptInterface
	public void showHTML(String html) {
	    // Shows the received text in a dialog that closes only with the OK button.
	    new AlertDialog.Builder(act).setTitle("HTML").setMessage(html)
	    .setPositiveButton(android.R.string.ok, null)
	    .setCancelable(false)
	    .create().show();
	}
    }

}
