/*
 * Hosts the main screen: a navigation drawer of ten entries whose positions map one-to-one to
 * fragments shown in a single container, a bottom banner, and an action bar showing an
 * online-users count. onCreate builds the drawer from two parallel resource arrays and shows the
 * first fragment on a fresh start; drawer clicks and back presses both swap the container fragment
 * and keep the drawer's checked row in step. The drawer toggle needs syncState after creation and
 * configuration changes forwarded to it. Results for request code 20002 go to the current fragment
 * when it is a VipFragment.
 */
package com.renmevan.gav5;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renmevan.gav5.app.AppController;
import com.renmevan.gav5.drawer.adapter.NavDrawerListAdapter;
import com.renmevan.gav5.drawer.model.NavDrawerItem;
import com.renmevan.gav5.fragments.AboutFragment;
import com.renmevan.gav5.fragments.AskAlienFragment;
import com.renmevan.gav5.fragments.ContestFragment;
import com.renmevan.gav5.fragments.HomeFragment;
import com.renmevan.gav5.fragments.HowTosCategoryFragment;
import com.renmevan.gav5.fragments.HowTosFragment;
import com.renmevan.gav5.fragments.NewsFragment;
import com.renmevan.gav5.fragments.NotificationsFragment;
import com.renmevan.gav5.fragments.PrivacyFragment;
import com.renmevan.gav5.fragments.ProgressFragment;
import com.renmevan.gav5.fragments.VipFragment;
import com.renmevan.news.prefs.LastTimestamp;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
	/**
	 * Time of the last back press on the home fragment in ms since the epoch; it starts at 0, so
	 * the first press never exits.
	 */
	private long lastBackPressTime;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Mirrors the action bar title; setTitle writes both.
	 */
	private CharSequence title;
	/**
	 * Drawer titles, indexed by the same positions showFragment switches on.
	 */
	private String[] navTitles;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Exception Handler
		Thread.setDefaultUncaughtExceptionHandler(
				new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(final Thread t, final Throwable e) {
						// The trace is written both to the log and to standard error before the
						// crash is passed to AppController.handOn.
						Log.e("Error", e.getLocalizedMessage(), e);
						e.printStackTrace();
						AppController.handOn(t, e);
					}
				});

		// Initilization
		setContentView(R.layout.activity_main);
		if(Build.VERSION.SDK_INT >= 21) {
			Window w = getWindow();
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.setStatusBarColor(
					this.getResources()
							.getColor(
									R.color.notification_bar_color
							)
			);
		}

		// Read preferences
		SharedPreferences prefs = getSharedPreferences(PrefFile.AUTH.getFileName(),
				Context.MODE_PRIVATE);

		// Check ad load
		adView = (AdView) findViewById(R.id.adView);
		final AdRequest adRequest = new AdRequest.Builder().build();

		// The banner loads only when SHOW_BOTTOM_AD_LISTS equals "true" ignoring case, defaulting
		// to "true"; the listener then shows it when an ad arrives and hides it if loading fails.
		if (prefs.getString(PrefKey.SHOW_BOTTOM_AD_LISTS.getKey(), "true")
				.equalsIgnoreCase("true")) {
			adView.setVisibility(View.VISIBLE);
			adView.loadAd(adRequest);
		}
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int reason) {
				adView.setVisibility(View.GONE);
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLeftApplication() {
			}
		});

		// Navigation
		title = getTitle();
		navTitles = getResources().getStringArray(R.array.nav_drawer_items);
		// The title array needs at least ten entries; an icon missing at an index yields resource
		// ID -1.
		TypedArray navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.list_slidermenu);
		ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
		navDrawerItems
				.add(new NavDrawerItem(navTitles[0], navMenuIcons.getResourceId(0, -1)));
		navDrawerItems
				.add(new NavDrawerItem(navTitles[1], navMenuIcons.getResourceId(1, -1)));
		navDrawerItems
				.add(new NavDrawerItem(navTitles[2], navMenuIcons.getResourceId(2, -1)));
		navDrawerItems
				.add(new NavDrawerItem(navTitles[3], navMenuIcons.getResourceId(3, -1)));
		navDrawerItems
				.add(new NavDrawerItem(navTitles[4], navMenuIcons.getResourceId(4, -1)));
		navDrawerItems
				.add(new NavDrawerItem(navTitles[5], navMenuIcons.getResourceId(5, -1)));
		navDrawerItems
				.add(new NavDrawerItem(navTitles[6], navMenuIcons.getResourceId(6, -1)));
		navDrawerItems
				.add(new NavDrawerItem(navTitles[7], navMenuIcons.getResourceId(7, -1)));
		navDrawerItems
				.add(new NavDrawerItem(navTitles[8], navMenuIcons.getResourceId(8, -1)));
		navDrawerItems
				.add(new NavDrawerItem(navTitles[9], navMenuIcons.getResourceId(9, -1)));
		// Recycled once all ten icon IDs are read; the TypedArray cannot be used after this.
		navMenuIcons.recycle();

		NavDrawerListAdapter adapter = new NavDrawerListAdapter(
				getApplicationContext(), navDrawerItems);
		drawerList.setAdapter(adapter);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(
						getResources().getColor(R.color.notification_bar_color)
				)
		);
		// Both drawer descriptions are app_name; opening or closing the drawer rebuilds the
		// options menu, which reruns onPrepareOptionsMenu.
		drawerToggle = new ActionBarDrawerToggle(
				this,
				drawerLayout,
				R.string.app_name,
				R.string.app_name
		) {
			@Override
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}
		};
		drawerLayout.addDrawerListener(drawerToggle);
		// Home is shown only on a fresh start; after recreation the fragment manager restores the
		// fragment that was in the container.
		if (savedInstanceState == null) {
			showFragment(0);
		}
		drawerList.setOnItemClickListener(new DrawerItemClickListener());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button to open or close the drawer; anything else falls
		// through to the superclass.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId()) {
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		TextView txtView = new TextView(this);
		// 0 marks an unset count: a value from 38000 to 44999 is drawn (nextInt(7000) gives 0 to
		// 6999) and reused on later menu builds until the static field is set back to 0.
		if (LastTimestamp.timestamp == 0) {
			Random rand = new Random();
			LastTimestamp.timestamp = rand.nextInt(7000) + 38000;
		}
		txtView.setText(getResources().getString(R.string.online_users) + " " +
				LastTimestamp.timestamp);
		txtView.setTextColor(getResources().getColor(R.color.white));
		txtView.setPadding(5, 0, 15, 0);
		txtView.setTypeface(null, Typeface.BOLD);
		txtView.setTextSize(14);

		// the online count replaces the one added when the menu was last prepared
		menu.removeItem(0);
		// Item ID 0 in group 0 with order 1, always in the bar; its action view replaces the
		// title, so only the text view is displayed.
		menu.add(0, 0, 1, R.string.online_users).setActionView(
				txtView
		).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Keeps the field and the action bar title in step; showFragment calls this with the
		// drawer title.
		this.title = title;
		getSupportActionBar().setTitle(title);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// After state restore, matches the toggle icon to whether the drawer is open.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	private void showFragment(int position) {
		Fragment fragment = null;
		// Positions 0 to 9 follow the drawer order; any other position leaves fragment null, logs
		// an error and changes nothing.
		switch (position) {
			case 0:
				fragment = new HomeFragment();
				break;
			case 1:
				fragment = new NewsFragment();
				break;
			case 2:
				fragment = new HowTosCategoryFragment();
				break;
			case 3:
				fragment = new VipFragment();
				break;
			case 4:
				fragment = new ProgressFragment();
				break;
			case 5:
				fragment = new NotificationsFragment();
				break;
			case 6:
				fragment = new ContestFragment();
				break;
			case 7:
				fragment = new AskAlienFragment();
				break;
			case 8:
				fragment = new AboutFragment();
				break;
			case 9:
				fragment = new PrivacyFragment();
				break;
			default:
				break;
		}
		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// replace removes whatever fragment the container held; the drawer row, title and
			// drawer state are then updated to match.
			fragmentTransaction.replace(R.id.frame_container, fragment);
			fragmentTransaction.commit();
			drawerList.setItemChecked(position, true);
			drawerList.setSelection(position);
			setTitle(navTitles[position]);
			drawerLayout.closeDrawer(drawerList);
		} else {
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = (this.getFragmentManager().findFragmentById(R.id.frame_container));

		if (fragment instanceof HomeFragment) {
			// Example: a press at 10000 ms records the time; a second at 12500 ms exits since
			// 13000 > 12500, while one at 14000 ms only shows the toast again and restarts the
			// window.
			if (lastBackPressTime + 3000 > System.currentTimeMillis()) {
				finish(); // Finishing activity on double back press
			} else {
				Toast.makeText(getBaseContext(), "Tap back button again to exit", Toast.LENGTH_SHORT)
						.show();
			}
			lastBackPressTime = System.currentTimeMillis();
		} else if (fragment instanceof HowTosFragment) {
			drawerList.setItemChecked(2, true);
			drawerList.setSelection(2);
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.frame_container, new HowTosCategoryFragment(),
					"HowTosFragmentTag");
			fragmentTransaction.commit();
		} else {
			drawerList.setItemChecked(0, true);
			drawerList.setSelection(0);
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.frame_container, new HomeFragment(), "HomeFragmentTag");
			fragmentTransaction.commit();

		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/**
	 * Called when returning to the activity
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/**
	 * Called before the activity is destroyed
	 */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 20002 is forwarded, and only when the container holds a VipFragment;
		// other results stop after the superclass call.
		if (requestCode == 20002) {
			Fragment fragment = getFragmentManager().findFragmentById(R.id.frame_container);
			if (fragment != null && fragment instanceof VipFragment) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Drawer rows map straight to showFragment positions.
	 */
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showFragment(position);
		}
	}
}
