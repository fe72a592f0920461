package com.teltario.aihome.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentObLocationSelectBinding;
import com.teltario.aihome.dialog.EditPlaceDialog;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.aihome.util.LocationUtils;
import com.valvibex.aiwizard.ble.LocationListAdapter;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Lets the user pick a room name for the device. A preset is stored in the shared view model right
 * away, while a custom entry goes through EditPlaceDialog.
 */
public class OBLocationSelectFragment extends Fragment {
    private static final String EDIT_PLACE_FRAGMENT_TAG = "edit_place_fragment_tag";

    private FragmentObLocationSelectBinding binding;
    private OBViewModel2 sharedViewModel;
    private LocationListAdapter adapter;
    private String defaultLocation;

    /**
     * If the custom entry is chosen, nothing is saved until the dialog returns a name.
     */
    private void onLocationSelected(String location, boolean isCustomLocationAvailable) {
        if (isCustomLocationAvailable) {
            showCustomDialog();
        } else {
            sharedViewModel.setPageName(location);
            NavHostFragment.findNavController(OBLocationSelectFragment.this).navigateUp();
        }
    }

    private void onCustomPlaceSaved(String location) {
        sharedViewModel.setPageName(location);
        NavHostFragment.findNavController(OBLocationSelectFragment.this).navigateUp();
    }

    private void initRecyclerView() {
        String[] roomArray = getResources().getStringArray(R.array.location_room);
        // Copied into a LinkedList because the Arrays.asList view has a fixed size and cannot grow
        // or shrink.
        List<String> roomList = new LinkedList<>(Arrays.asList(roomArray));
        adapter = new LocationListAdapter(requireContext(), roomList, (location, isCustomLocationAvailable) -> onLocationSelected(location, isCustomLocationAvailable));
        LinearLayoutManager llm = new LinearLayoutManager(requireContext());
        binding.locationRecycler.setLayoutManager(llm);
        float offset = getResources().getDimension(R.dimen.wifi_device_item_vertical_offset);
        ListItemHelper.BottomOffsetDecoration dividerOrnament = new ListItemHelper.BottomOffsetDecoration((int) offset);
        binding.locationRecycler.addItemDecoration(dividerOrnament);
        binding.locationRecycler.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedViewModel = new ViewModelProvider(requireActivity()).get(OBViewModel2.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        binding =
                FragmentObLocationSelectBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.onboarding_location_select);

        initRecyclerView();

        // Null values are ignored. A non-null name becomes the default for both the list and the
        // custom dialog, so the whole list is rebound to show it.
        sharedViewModel.getPageNameLiveData().observe(getViewLifecycleOwner(), location -> {
            if (location != null) {
                defaultLocation = location;
                adapter.setDefaultLocation(defaultLocation);
                adapter.notifyDataSetChanged();
            }
        });
    }

    protected void showCustomDialog() {
        // defaultLocation stays null until the observer has delivered a value.
        int[] locationInfo = LocationUtils.getRoomResources(defaultLocation);
        String defaultCustomLocation = null;
        // Only a name found to be custom is put into the dialog; a preset room leaves the field
        // empty.
        if (locationInfo[2] == 1) // true in custom location
        {
            defaultCustomLocation = defaultLocation;
        }
        FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
        // An earlier dialog is looked up under the same tag so only one copy is shown.
        Fragment prev = requireActivity().getSupportFragmentManager().findFragmentByTag(EDIT_PLACE_FRAGMENT_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        EditPlaceDialog dialog = EditPlaceDialog.newInstance(1, null, defaultCustomLocation);
        dialog.setCallback(text -> onCustomPlaceSaved(text));
        dialog.setReadOnly(true);
        dialog.show(ft, EDIT_PLACE_FRAGMENT_TAG);
    }
}
