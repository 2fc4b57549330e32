package com.fenmelio.radio.app.fmradio.fm.am.worldfm.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Home tab: hosts HomeFragment as its child. Other fragments can be opened over it by class name
 * on the child back stack, and closed again by the same name.
 */
public class FragmentContainer extends Fragment {

    private static final String KEY_CONTAINER_ID = "containerId";

    /**
     * Id of the child container. It is kept across re-creation, because restored children are
     * put back into the container with the id they were added to.
     */
    private int mContainerId;

    public FragmentContainer() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainerId = savedInstanceState != null
                ? savedInstanceState.getInt(KEY_CONTAINER_ID) : View.generateViewId();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        frameLayout.setId(mContainerId);
        return frameLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restored or re-attached children are already in the container.
        if (getChildFragmentManager().findFragmentById(mContainerId) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(mContainerId, new HomeFragment())
                    .commit();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTAINER_ID, mContainerId);
    }

    /**
     * Opens the fragment with the given class name over the current child.
     */
    public void manageFragmentTransaction(String fragmentName) {
        manageFragmentTransaction(fragmentName, null, null);
    }

    /**
     * Opens the fragment with the given class name, passing headerTitle and stationName as its
     * arguments. The back stack entry is named after the fragment.
     */
    public void manageFragmentTransaction(String fragmentName, String headerTitle, String stationName) {
        FragmentManager manager = getChildFragmentManager();
        Fragment fragment = manager.getFragmentFactory()
                .instantiate(requireContext().getClassLoader(), fragmentName);
        Bundle args = new Bundle();
        args.putString("headerTitle", headerTitle);
        args.putString("stationName", stationName);
        fragment.setArguments(args);
        manager.beginTransaction()
                .replace(mContainerId, fragment, fragmentName)
                .addToBackStack(fragmentName)
                .commitAllowingStateLoss();
    }

    /**
     * Closes the named fragment and anything opened over it. Does nothing if it is not on the back
     * stack.
     */
    public void onBackPressed(String fragmentName) {
        getChildFragmentManager().popBackStack(fragmentName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
