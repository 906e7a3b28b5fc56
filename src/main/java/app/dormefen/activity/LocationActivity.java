/*
 * Shows the stored servers as a searchable list and records the tapped one as the current choice.
 * onCreate reads the server list and the removal list from UserDefaults once, then builds an
 * adapter that reads only the filtered list `shown`. filter("") runs once so the screen opens with
 * every visible server. Each change to the search text refills `shown` from the full list and
 * redraws it. A tap hands the row's Server to selectServer, which writes the choice and finishes.
 */
package app.dormefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dormefen.model.Server;
import app.dormefen.vpn.databinding.ActivityLocationBinding;
import app.dormefen.vpn.databinding.ItemLocationBinding;
import app.utils.UserDefaults;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Location picker. Lists the stored servers except those marked for removal, filtered by the
 * search text. A tap stores the choice and closes the picker.
 */
public class LocationActivity extends AppCompatActivity {
    /**
     * The filtered rows the adapter reads. filter clears and refills this same list object, so the
     * adapter never needs a new list.
     */
    private final List<Server> shown = new ArrayList<>();
    private ArrayList<Server> serverList;
    /**
     * List place numbers, not indexes, of the hidden servers. It may be null, which filter treats
     * as nothing removed.
     */
    private ArrayList<Integer> removed;
    private RecyclerView.Adapter<LocationHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityLocationBinding binding = ActivityLocationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        serverList = userDefaults.getServerList();
        removed = userDefaults.getSelectedServerPositionForRemove();

        // Adapter positions index `shown`, not serverList, so a row's position is not the server's
        // index in the full list.
        adapter = new RecyclerView.Adapter<LocationHolder>() {
            @NonNull
            @Override
            public LocationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new LocationHolder(ItemLocationBinding.inflate(getLayoutInflater(), parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull LocationHolder holder, int position) {
                Server server = shown.get(position);
                holder.binding.tvName.setText(server.getDisplayString());
                Glide.with(LocationActivity.this).load(server.getFlagImageUrl()).apply(RequestOptions.circleCropTransform()).into(holder.binding.ivFlag);
                // The listener holds the bound Server object itself, so selectServer can find its
                // full-list index whatever the filter is.
                holder.binding.getRoot().setOnClickListener(view -> selectServer(server));
            }

            @Override
            public int getItemCount() {
                return shown.size();
            }
        };
        binding.rvLocation.setLayoutManager(new LinearLayoutManager(this));
        binding.rvLocation.setAdapter(adapter);

        binding.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, deletions included, so clearing the box brings every visible
                // server back.
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // An empty query matches everything, because any string contains "", so this first pass
        // shows every server that is not removed.
        filter("");
    }

    /**
     * Servers whose list place number is in the removal list stay hidden whatever the search text.
     */
    private void filter(String text) {
        // Both sides are trimmed and lower-cased with Locale.US, so the match ignores case the
        // same way on every device locale; for example "  GER " becomes "ger" and matches
        // "Germany".
        String query = text.trim().toLowerCase(Locale.US);
        shown.clear();
        for (Server server : serverList) {
            // Removal goes by the server's place number, not its row. A removal list of [3] hides
            // the server whose place number is 3, wherever it sits in serverList.
            boolean isRemoved = removed != null && removed.contains(server.getListPlaceNumber());
            if (!isRemoved && server.getDisplayString().toLowerCase(Locale.US).contains(query)) {
                shown.add(server);
            }
        }
        // A whole refresh, since any number of rows may have come or gone.
        adapter.notifyDataSetChanged();
    }

    /**
     * The stored position is the index in the full server list, which the main screens read back.
     * When the opener finished itself, this is the task's root and the main screen is opened
     * again.
     */
    private void selectServer(Server server) {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        // The tapped Server is an element of serverList, so indexOf returns an index in the full
        // list (the first equal entry), never its row in the filtered list.
        userDefaults.setSelectedServerPosition(serverList.indexOf(server));
        userDefaults.setNodeId(server.getNodeID());
        userDefaults.setRoutePrefix(server.getDisplayString());
        userDefaults.save();

        if (isTaskRoot()) {
            startActivity(new Intent(this, DemoActivity.class));
        }
        finish();
    }

    /**
     * Keeps the row binding so onBindViewHolder reaches the name and flag views directly.
     */
    private static class LocationHolder extends RecyclerView.ViewHolder {
        private final ItemLocationBinding binding;

        LocationHolder(ItemLocationBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
