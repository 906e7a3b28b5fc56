package app.dormefen.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.dormefen.vpn.databinding.FragmentDrawerBinding;

/**
 * The navigation drawer's pane. A tap on an item hands the item's view id to the host activity.
 */
public class DrawerFragment extends Fragment {

    /**
     * Implemented by the activities that host the drawer.
     */
    public interface DrawerListener {
        void onDrawerListener(int viewId);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentDrawerBinding binding = FragmentDrawerBinding.inflate(inflater, container, false);
        View.OnClickListener onItem = view -> ((DrawerListener) requireActivity()).onDrawerListener(view.getId());
        binding.rlAccount.setOnClickListener(onItem);
        binding.rlRedeem.setOnClickListener(onItem);
        binding.rlExit.setOnClickListener(onItem);
        return binding.getRoot();
    }
}
