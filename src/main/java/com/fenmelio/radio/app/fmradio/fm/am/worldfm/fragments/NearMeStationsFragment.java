/*
 * Shows a pull-to-refresh list of radio stations near the device, fetched from the server by
 * latitude and longitude. onViewCreated builds the list and calls onRefresh, which fetches with
 * the stored coordinates; these stay 0.0, 0.0 until loadLastLocation reads a fix and fetches
 * again. Location access is asked for from onViewCreated or setMenuVisibility, and the permission
 * result leads either to loadLastLocation or to a fetch with the current coordinates. Row taps
 * open the player, save the favourite state or show an options dialog. EventBus registration lasts
 * from onAttach to onDetach, so favourite changes made elsewhere redraw the rows.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.RadioApplication;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities.PlayerActivity;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters.StationsAdapter;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.NetworkErrorDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.StationOptionDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.ads.GoogleNativeAdModel;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.StationsDataResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.Constants;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.EventBusMessageType;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.LocalDataHelper;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NearMeStationsFragment extends Fragment implements StationsAdapter.OnListItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private StationsAdapter mAdapter;
    private RecyclerView mStations_rv;
    private NetworkErrorDialog mNetworkErrorDialog;

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the location request.
     */
    private int locationRequestCode = 1000;
    /**
     * Sent to the server as strings, so the first fetch from onViewCreated sends "0.0" and "0.0"
     * unless an earlier fix was stored.
     */
    private double wayLatitude = 0.0, wayLongitude = 0.0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is created only for a live activity, and loadLastLocation reads it without a
        // null check.
        if (getActivity() != null && !getActivity().isFinishing())
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach, so events arrive only while the fragment is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_near_me_stations, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        mStations_rv = view.findViewById(R.id.stations_rv);
        mStations_rv.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Passing this fragment as the listener routes row taps to onListItemClick,
        // onItemOptionsClick and onItemFavoriteUnFavorite.
        mAdapter = new StationsAdapter(getActivity(), this);
        mStations_rv.setAdapter(mAdapter);

        /*Loading data from Server*/
        onRefresh();

        // The permission prompt on view creation runs only when Constants.CheckState is non-zero
        // and the stored flag is still false.
        if (Constants.CheckState != 0 && isAdded()) {
            if (!PreferenceHelper.getInstance().getLocationPermission()) {
                checkLocationPermission();
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        if (!isAdded())
            return;
        // mAdapter is set in onViewCreated, so this branch runs only after the view exists.
        if (visible && mAdapter != null) {
            if (!PreferenceHelper.getInstance().getLocationPermission()) {
                checkLocationPermission();
            } else {
                /*Loading data from Server*/
                getStationsData(String.valueOf(wayLatitude), String.valueOf(wayLongitude));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults follows the order of the requested array: index 0 is fine location, index 1
        // is coarse.
        if (requestCode == locationRequestCode) {
            // Fine or coarse (the user may grant approximate location alone) reads the location.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    loadLastLocation();
                }
            } else {
                // After a denial the stored flag is set, so later visibility changes skip the
                // prompt and fetch with the coordinates already held.
                PreferenceHelper.getInstance().setLocationPermission(true);

                /*Loading data from Server*/
                getStationsData(String.valueOf(wayLatitude), String.valueOf(wayLongitude));
            }
        }
    }

    @Override
    public void onRefresh() {
        /*Loading data from Server*/
        getStationsData(String.valueOf(wayLatitude), String.valueOf(wayLongitude));
    }

    @Override
    public void onListItemClick(List<Object> stationsList, int pos, Datum stationData) {

        if (getActivity() != null) {
            if (ServerAPI.getInstance().isNetworkConnected(getActivity())) {
                // Nothing is stored and the player is not opened while offline; the network dialog
                // is shown instead.
                LocalDataHelper.getInstance().setDefaultStation(stationData);

                /*Set Current Station Play List*/
                LocalDataHelper.getInstance().setCurrentPlaylist(stationsList, pos);

                startActivity(new Intent(getActivity(), PlayerActivity.class).putExtra("playStation", true));
            } else {
                networkErrorDialog();
            }
        }
    }

    @Override
    public void onItemOptionsClick(int pos, Datum stationData) {
        showOptions(stationData);
    }

    @Override
    public void onItemFavoriteUnFavorite(int pos, Datum stationData) {
        // Toggles the station: 'remove' if already a favourite, otherwise 'add', then redraws
        // every row so its favourite mark updates.
        if (RadioApplication.getInstance().isCurrentStationInFavorite(stationData))
            RadioApplication.getInstance().removeFromFavorite(stationData);
        else
            RadioApplication.getInstance().addToFavorite(stationData);

        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEventReceived(EventBusMessageType message) {
        switch (message.getEventType()) {
            // Only a favourite update redraws the list, and only if it has rows. All other types
            // are ignored.
            case EventBusMessageType.EVENT_TYPE_FAVORITE_UPDATE:
                if (mAdapter != null && mAdapter.getItemCount() > 0)
                    mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    private void getStationsData(String latitude, String longitude) {
        // The lookup is skipped when the fragment has no activity or the activity is closing.
        if (getActivity() == null)
            return;

        if (getActivity().isFinishing())
            return;

        if (ServerAPI.getInstance().isNetworkConnected(getActivity())) {
            // The request runs on an io thread and its result is handled on the main thread;
            // onSubscribe switches the spinner on before the call completes.
            ServerAPI.getInstance().getNearMeStationsList(latitude, longitude)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<StationsDataResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            setRefreshing(true);
                        }

                        @Override
                        public void onSuccess(StationsDataResponse response) {
                            setRefreshing(false);

                            try {
                                // Rows are replaced only when success is 1 and the data is
                                // non-empty; otherwise the rows shown before stay.
                                if (response.getSuccess() == 1 && response.getData() != null && response.getData().size() > 0 && mAdapter != null) {

                                    // Copying into a List<Object> lets a GoogleNativeAdModel sit
                                    // among the Datum rows.
                                    List<Object> listItems = new ArrayList<>(response.getData());
                                    if (Constants.NATIVE_AD_ENABLED && Constants.AD_NATIVE_ENABLED) {
                                        // For example, with an ad position of 3 and 10 stations
                                        // the ad goes to index 3 and the stations from there shift
                                        // down one; with 3 or fewer stations no ad is added.
                                        if (listItems.size() > RadioApplication.getInstance().getNativeAdListPosition()) {
                                            listItems.add(RadioApplication.getInstance().getNativeAdListPosition(), new GoogleNativeAdModel());
                                        }
                                    }
                                    mAdapter.insertList(listItems);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            setRefreshing(false);
                        }
                    });
        } else {
            setRefreshing(false);
            networkErrorDialog();
        }
    }

    private void setRefreshing(final boolean isRefreshing) {
        // The change is posted 30 ms later on the calling thread's looper; the null check covers a
        // call made before onViewCreated has found the layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(isRefreshing);
            }
        }, 30);
    }

    private void networkErrorDialog() {
        // A new dialog is made on each call, and the field keeps only the newest one.
        mNetworkErrorDialog = new NetworkErrorDialog();
        mNetworkErrorDialog.setDialogResultListener(new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment dialogFragment, boolean isSettings) {
                if (isSettings) {
                    // The settings button opens the system settings screen, and the other button
                    // only dismisses the dialog.
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 10);
                } else {
                    dialogFragment.dismissAllowingStateLoss();
                }
            }
        });

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        // Both this dialog and the options dialog use the tag "Dialog" in the child fragment
        // manager.
        ft.add(mNetworkErrorDialog, "Dialog");
        // commitAllowingStateLoss lets the dialog be added even after the fragment's state has
        // been saved.
        ft.commitAllowingStateLoss();
    }

    private void checkLocationPermission() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Only fine location is checked; when it is missing, both fine and coarse are
            // requested together.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                /*Request Permission*/
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
            } else {
                // Already granted (e.g. on a later start): the last location is read as after a grant.
                loadLastLocation();
            }
        }
    }

    private void loadLastLocation() {
        // The success listener is tied to the activity, so it is removed when the activity stops;
        // a null location keeps the previous coordinates but still fetches.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), location -> {
            if (location != null) {
                wayLatitude = location.getLatitude();
                wayLongitude = location.getLongitude();
            }

            /*Loading data from Server*/
            getStationsData(String.valueOf(wayLatitude), String.valueOf(wayLongitude));
        });
    }

    private void showOptions(Datum stationData) {
        // Any option the user picks only dismisses the dialog.
        StationOptionDialog stationOptionDialog = new StationOptionDialog();
        stationOptionDialog.setDialogResultListener(new StationOptionDialog.DialogListener() {
            @Override
            public void onOptionClicked(DialogFragment dialogFragment, int option) {
                dialogFragment.dismissAllowingStateLoss();
            }
        });

        Bundle bundle = new Bundle();
        // The station reaches the dialog as a Serializable under the key "stationData".
        bundle.putSerializable("stationData", stationData);

        stationOptionDialog.setArguments(bundle);

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(stationOptionDialog, "Dialog");
        ft.commitAllowingStateLoss();
    }
}
