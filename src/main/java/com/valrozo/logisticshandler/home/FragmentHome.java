/*
 * Home screen with three swipeable tabs whose pages are rebuilt from the server's sample roster
 * each time the fragment resumes. onCreateView wires a ViewPager to ViewPagerAdapter, which holds
 * the same two lists as the fragment. requestSampleCollection can therefore clear and refill
 * mFragmentList and mFragmentTitleList and then call notifyDataSetChanged. The request sends the
 * saved token from PrefsManager. A status "1" reply is split into three JSON array strings, each
 * passed to a child fragment in a Bundle under "items" with a "type" tag. Other replies show a
 * message, and an authentication failure sends the user back to login.
 */
package com.valrozo.logisticshandler.home;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valrozo.logisticshandler.R;
import com.valrozo.logisticshandler.helperclasses.CMethods;
import com.valrozo.logisticshandler.helperclasses.Logger;
import com.valrozo.logisticshandler.helperclasses.PrefsManager;
import com.valrozo.logisticshandler.login.LoginActivity;
import com.valrozo.logisticshandler.retrofit.APIClient;
import com.valrozo.logisticshandler.retrofit.APIRequests;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentHome extends Fragment {

    private PrefsManager prefs;
    private Resources res;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    ViewPagerAdapter adapter;

    /**
     * Shared by reference with the adapter. Both lists must stay the same length, one title per
     * page, because getPageTitle indexes titles by page position.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    private RelativeLayout rlFragHome;

    /**
     * Parsed with Color.parseColor for tab labels. They only take effect on tabs that have a
     * custom view.
     */
    private String colorSelectedTab = "#ffffff";
    private String colorUnSelectedTab = "#d5d6d9";

    private String[] fragmentTitle = {"TO DO", "PICKED UP", "DELIVERED"};
    /**
     * Sent to each child fragment as the Bundle "type" value, so a page class can tell which
     * roster it was given.
     */
    private String toDo = "toDo";
    private String pickedUp = "pickedUp";
    private String delivered = "delivered";
    private ArrayList<Bundle> bundleList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home, null);
        prefs = new PrefsManager(getActivity());
        res = getResources();

        viewPager = rootView.findViewById(R.id.viewpager);
        // A limit of 10 exceeds the three pages, so every tab stays created while swiping instead
        // of being destroyed and rebuilt.
        viewPager.setOffscreenPageLimit(10);
        setupViewPager(viewPager);

        tabLayout = rootView.findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from getPageTitle, so it must run after
        // setupViewPager has given the pager its adapter.
        tabLayout.setupWithViewPager(viewPager);
        rlFragHome = rootView.findViewById(R.id.rlFragHome);

        // The super calls keep tab clicks switching pager pages. The color change applies only
        // when a tab has a custom view, such as one built by getTabView; otherwise getCustomView()
        // is null and nothing is recolored.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                View v = tab.getCustomView();
                if (v != null) {
                    TextView tv = v.findViewById(R.id.tvTabTitle);
                    tv.setTextColor(Color.parseColor(colorSelectedTab));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                View v = tab.getCustomView();
                if (v != null) {
                    TextView tv = v.findViewById(R.id.tvTabTitle);
                    tv.setTextColor(Color.parseColor(colorUnSelectedTab));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });

        adapter.notifyDataSetChanged();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from another screen refetches the roster. With no
        // network the helper shows its dialog and the request is skipped.
        if (CMethods.isConnectedToInternet(getActivity())) {
            requestSampleCollection(false);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // The adapter keeps the fragment's own list objects rather than copies, which lets
        // requestSampleCollection change the pages just by editing those lists.
        adapter = new ViewPagerAdapter(getChildFragmentManager(), mFragmentList, mFragmentTitleList);
        viewPager.setAdapter(adapter);
    }


    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        final List<Fragment> mFragmentList;
        final List<String> mFragmentTitleList;

        public ViewPagerAdapter(FragmentManager manager, List<Fragment> fragmentList, List<String> mFragmentTitleList) {
            super(manager);

            this.mFragmentList = fragmentList;
            this.mFragmentTitleList = mFragmentTitleList;
        }

        @SuppressLint("InflateParams")
        public View getTabView(int position, int clickPos) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
            TextView tv = v.findViewById(R.id.tvTabTitle);
            tv.setText(mFragmentTitleList.get(position));

            if (position == clickPos) {
                tv.setTextColor(Color.parseColor(colorSelectedTab));
            } else {
                tv.setTextColor(Color.parseColor(colorUnSelectedTab));
            }

            return v;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged drop and recreate all pages. This is
            // needed because each refresh puts new fragment instances into the list.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    public void requestSampleCollection(boolean hideDialog) {

        // Clearing here and notifying at the end of this method empties the pager while the
        // request is in flight. Pages come back only when a status "1" reply refills the lists.
        mFragmentList.clear();
        mFragmentTitleList.clear();

        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        // The dialog cannot be cancelled, so the user waits for a callback. When hideDialog is
        // true it is never shown, and the isShowing checks in both callbacks then skip dismiss.
        if (!hideDialog)
            pd.show();

        APIRequests apiService = APIClient.getClient().create(APIRequests.class);
        // The token is the string saved under the prefs_token resource key. PrefsManager returns
        // an empty string when nothing is saved, and that value is sent as is.
        Call<JsonObject> call = apiService.getSamples(prefs.getStringField(res.getString(R.string.prefs_token)));

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }

                if (response.code() == 200) {
                    JsonObject jo = response.body();
                    Logger.log(jo.toString());

                    // The reply must contain status, data, roster and all three arrays. A missing
                    // field makes get() return null, and the next call on it throws inside this
                    // callback.
                    if (jo.get("status").getAsString().equals("1")) {

                        JsonObject jo_data = jo.get("data").getAsJsonObject();
                        JsonObject jo_roster = jo_data.get("roster").getAsJsonObject();

                        // Each roster array is turned back into a JSON string so it fits in a
                        // Bundle, and the child fragments receive it under the "items" key.
                        String deliveredArray = jo_roster.get("delivered").getAsJsonArray().toString();
                        String toAddArray = jo_roster.get("to_add").getAsJsonArray().toString();
                        String pickedUpArray = jo_roster.get("picked_up").getAsJsonArray().toString();

                        ArrayList<Bundle> bundleList = new ArrayList<>();

                        Bundle toAddBundle = new Bundle();
                        toAddBundle.putString("items", toAddArray);
                        toAddBundle.putString("type", toDo);
                        bundleList.add(toAddBundle);

                        Bundle pickedUpBundle = new Bundle();
                        pickedUpBundle.putString("items", pickedUpArray);
                        pickedUpBundle.putString("type", pickedUp);
                        bundleList.add(pickedUpBundle);

                        Bundle deliveredBundle = new Bundle();
                        deliveredBundle.putString("items", deliveredArray);
                        deliveredBundle.putString("type", delivered);
                        bundleList.add(deliveredBundle);

                        Fragment addFragment;
                        // Index i picks both fragmentTitle[i] and bundleList.get(i): 0 is to_add,
                        // 1 is picked_up and 2 is delivered. Titles and data must stay in the same
                        // order.
                        for (int i = 0; i < 3; i++) {
                            if (i == 0) {
                                addFragment = new ToDoFragment();
                                addFragment.setArguments(bundleList.get(i));
                            } else if (i == 1) {
                                addFragment = new PickedUpFragment();
                                addFragment.setArguments(bundleList.get(i));
                            } else {
                                addFragment = new PickedUpFragment();
                                addFragment.setArguments(bundleList.get(i));
                            }
                            mFragmentList.add(addFragment);
                            mFragmentTitleList.add(fragmentTitle[i]);
                        }

                        // With POSITION_NONE in the adapter, the three new fragments replace
                        // whatever pages were showing before.
                        adapter.notifyDataSetChanged();

                    } else {
                        String message = jo.get("msg").getAsString();

                        // Only this exact message triggers logout. LoginActivity starts, the
                        // session is wiped and the host finishes, which requires the host to be a
                        // HomeActivity for the cast. The message is still toasted afterwards.
                        if (message.equals("Authentication Failure!")) {

                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            prefs.clearAllPrefs();
                            ((HomeActivity) getContext()).finish();
                        }

                        CMethods.ShowToast(getActivity(), message);
                    }
                } else {
                    // Any non-200 code, e.g. 401, goes to CMethods.errorResponse, which picks the
                    // dialog from the code.
                    CMethods.errorResponse(getActivity(), response);
                }

                // This runs after any response, success or not.
                rlFragHome.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // Log error here since request failed
                Log.e("products", t.toString());
                // On a network failure the pager stays empty, because the lists were cleared
                // before the request. The background color is also left unchanged.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });

        // Runs right after enqueue, before any reply arrives, so the adapter sees the just-cleared
        // lists.
        adapter.notifyDataSetChanged();
    }
}
