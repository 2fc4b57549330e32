/*
 * Shows a two-column grid of genres fetched from the server, lets the user pick some, then moves
 * on to the home screen. On create, the adapter is wired up and the fetch starts. The fetch runs
 * on an IO thread and fills the adapter on the main thread, with a spinner showing while it loads.
 * Continue needs at least three selections; it stores them as one comma-joined string plus a
 * picked flag, then opens home and finishes. Skip sets only the flag. With no network, an error
 * dialog offers settings, and coming back from settings fetches again.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.R;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.adapters.PickGenreAdapter;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.NetworkErrorDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.dialogs.PickGenreValidationDialog;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.genreSelction.GenreSelectionResponse;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.server.ServerAPI;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.utils.PreferenceHelper;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PickGenreActivity extends AppCompatActivity implements PickGenreAdapter.OnListItemClickListener {

    private RecyclerView mGenre_rv;
    private PickGenreAdapter mAdapter;
    private ProgressBar mProgressBar;
    /**
     * Kept as a field; each rejected Continue press replaces it with a new dialog instance.
     */
    private PickGenreValidationDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pick_genre);

        mGenre_rv = findViewById(R.id.pick_genre_rv);
        Button mContinue_btn = findViewById(R.id.continue_btn);
        TextView mSkip_tv = findViewById(R.id.skip_tv);
        mProgressBar = findViewById(R.id.genre_progress_bar);

        // Two spans per row, so genres fill the grid in pairs.
        mGenre_rv.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new PickGenreAdapter(this, this);
        mGenre_rv.setAdapter(mAdapter);

        getGenreOptionsList();

        mContinue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (mAdapter != null) {
                   // The threshold is checked against the adapter's selection count, not the list
                   // size. With two picks the validation dialog appears and nothing is saved; with
                   // three or more the picks are stored and the flow continues.
                   if (mAdapter.getSelectionCount() >= 3) {
                       if (mAdapter.getSelectionList() != null)
                           if (mAdapter.getSelectionList().size() > 0) {
                               // For example, picks Jazz, Rock and Pop are stored as the single
                               // string "Jazz, Rock, Pop".
                               PreferenceHelper.getInstance().setKeyPrefGenrePicked(String.join(", ", mAdapter.getSelectionList()));
                           }
                       // The flag is set even when no genre string was written because the list
                       // was null or empty.
                       PreferenceHelper.getInstance().setKeyPrefIsGenrePicked(true);
                       startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                       // Finishing removes this screen, so pressing back from home does not return
                       // here.
                       finish();
                   } else {
                       showValidation();
                   }
               }
            }
        });

        mSkip_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping leaves any stored genre string untouched and sets only the picked flag.
                PreferenceHelper.getInstance().setKeyPrefIsGenrePicked(true);
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10 matches the request code used when opening system settings from the network dialog.
        // The result code is ignored, so any return from settings retries the fetch.
        if (requestCode == 10) {
            getGenreOptionsList();
        }
    }


    @Override
    public void onListItemClick(int position) {
        // Selection state lives in the adapter; the whole grid is redrawn after any item tap so
        // the checked look updates.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }


    private void getGenreOptionsList() {
        // Without a connection no request is made, and the error dialog is shown instead.
        if (ServerAPI.getInstance().isNetworkConnected(this)) {
            ServerAPI.getInstance().getGenreSelectionList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<GenreSelectionResponse>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            // The spinner becomes visible as soon as the request is subscribed,
                            // before any result arrives.
                            mProgressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(@NonNull GenreSelectionResponse response) {
                            // The spinner is hidden and the grid shown only when the response is
                            // non-null, success equals 1 and data is non-null. Any other response
                            // leaves the spinner visible and the grid unchanged.
                            if (response != null)
                                if (response.getSuccess() == 1)
                                    if (response.getData() != null) {
                                        mProgressBar.setVisibility(View.GONE);
                                        mGenre_rv.setVisibility(View.VISIBLE);
                                        if (mAdapter != null) {
                                            mAdapter.addList(response.getData());
                                        }
                                    }


                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            e.printStackTrace();
                            // The spinner is hidden only while the activity is not finishing;
                            // nothing else changes on error.
                            if (!PickGenreActivity.this.isFinishing())
                                mProgressBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            networkErrorDialog();
        }
    }

    private void showValidation() {

        mAlertDialog = new PickGenreValidationDialog();
        mAlertDialog.setDialogResultListener(new PickGenreValidationDialog.DialogListener() {
            @Override
            public void onButtonClicked(DialogFragment fragment, boolean isPickGenreClicked) {
                // Both buttons only dismiss the dialog, leaving the selections as they were.
                fragment.dismissAllowingStateLoss();
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(mAlertDialog, "Dialog");
        // Allowing state loss lets the dialog be added even after the activity's state was saved,
        // though it may then be dropped on restore.
        transaction.commitAllowingStateLoss();
    }

    private void networkErrorDialog() {
        NetworkErrorDialog dialog = new NetworkErrorDialog();
        dialog.setDialogResultListener(new NetworkErrorDialog.NetworkDialogListener() {
            @Override
            public void onButtonClicked(DialogFragment fragment, boolean isSettingsClicked) {
                // Going to settings dismisses this dialog; the list is fetched again on return.
                // Declining dismisses it and closes every activity in the task.
                if (isSettingsClicked) {
                    fragment.dismissAllowingStateLoss();
                    // Request code 10 is what onActivityResult checks to refetch the list.
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 10);
                } else {
                    fragment.dismissAllowingStateLoss();
                    // Closes this activity and every one below it in the same task.
                    finishAffinity();
                }
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, "Dialog");
        transaction.commitAllowingStateLoss();
    }

}
