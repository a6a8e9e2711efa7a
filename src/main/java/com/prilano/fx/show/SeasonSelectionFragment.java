/*
 * Shows a show's seasons as a tappable list over the current screen and reports the user's choice
 * back to ShowFragment. newInstance packs the season numbers and the current season into
 * arguments. onCreateView turns these into ViewModel rows, flags the current one and hands them to
 * SeasonsAdapter. onViewCreated keeps the activity in a weak reference, which both dismissing and
 * selecting rely on. A tap on an unselected row marks it, calls ShowFragment.selectSeason on the
 * fragment found by its tag, and every path then ends in destroy, which pops this fragment's
 * back-stack entry.
 */
package com.prilano.fx.show;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.fx.AppActivity;
import com.prilano.fx.R;
import com.prilano.library.util.Activities;
import com.prilano.library.util.Fragments;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SeasonSelectionFragment extends Fragment {
    /**
     * Serves as this fragment's tag and back-stack name when ShowFragment adds it, and destroy
     * pops by the same string.
     */
    public static final String NAME = SeasonSelectionFragment.class.getSimpleName();

    private WeakReference<AppActivity> activityWeakReference;
    private View rootView;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter<SeasonsAdapter.ViewHolder> adapter;
    private View topContainer;
    private RelativeLayout seasonContainer;
    private TextView close;

    private static final String ARGS_SEASON = "SEASONS";
    private static final String ARGS_SELECTED_SEASON = "SELECTED_SEASON";
    private static final String ARGS_CONTAINS_CLIPS = "SHOW_HAS_CLIPS";

    /**
     * The list may hold -1 (ShowFragment.FLAG_CLIPS), which becomes the extra clips row.
     * selectedSeason must be a real season number or -1, because rows are matched against it by
     * value.
     */
    public static SeasonSelectionFragment newInstance(
            final ArrayList<Integer> seasons, final int selectedSeason,
            final boolean containsClips) {
        Bundle args = new Bundle();
        args.putIntegerArrayList(ARGS_SEASON, seasons);
        args.putInt(ARGS_SELECTED_SEASON, selectedSeason);
        args.putBoolean(ARGS_CONTAINS_CLIPS, containsClips);

        SeasonSelectionFragment fragment = new SeasonSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.seasonselection_fragment, container, false);
        this.recyclerView = rootView.findViewById(R.id.seasons_rv);
        this.topContainer = rootView.findViewById(R.id.seasons_container_top);
        this.seasonContainer = rootView.findViewById(R.id.seasons_container_bottom);
        this.close = seasonContainer.findViewById(R.id.seasons_close);

        // Without the seasons key the list is empty and the RecyclerView shows no rows. A missing
        // selected season reads as 0, which marks no row unless 0 is in the list.
        final ArrayList<Integer> seasons = getArguments().containsKey(ARGS_SEASON) ? getArguments().getIntegerArrayList(ARGS_SEASON) : new ArrayList<>();
        final int selectedSeason = getArguments().getInt(ARGS_SELECTED_SEASON, 0);

        final ArrayList<ViewModel> seasonModels = new ArrayList<>();
        for(final Integer season: seasons) {
            // The Integer unboxes, so the comparison is by value. For seasons [3, 2, -1] with
            // selectedSeason 2, only the middle row starts selected.
            seasonModels.add(new ViewModel(season == selectedSeason, season));
        }

        adapter = new SeasonsAdapter(seasonModels);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AppActivity activity = (AppActivity) getActivity();
        // The weak reference is set only on this branch, so the click listeners below are attached
        // only while the activity is valid.
        if (Activities.isValid(activity)) {
            this.activityWeakReference = new WeakReference<AppActivity>(activity);

            this.topContainer.setOnClickListener(v-> destroy());
            this.close.setOnClickListener(v-> destroy());
            // The empty listener takes taps on the bottom panel so they do nothing, unlike taps on
            // the top area, which dismiss.
            this.seasonContainer.setOnClickListener(v-> {});
        } else {
            destroy();
        }
    }

    private void destroy() {
        // Without a live activity there is no back stack to pop.
        if (activityWeakReference == null || activityWeakReference.get() == null) return;

        // The pop is inclusive: the entry named NAME and everything above it. The name matches
        // the one ShowFragment passes to addToBackStack.
        activityWeakReference.get().getSupportFragmentManager().popBackStack(NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Clearing the reference makes any later destroy call return at the null check, so a
        // second tap cannot pop the back stack again.
        activityWeakReference.clear();
    }

    private class SeasonsAdapter extends RecyclerView.Adapter<SeasonsAdapter.ViewHolder> {
        ArrayList<ViewModel> dataSet;

        class ViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView title;
            ImageView checkmark;

            ViewHolder(View v) {
                super(v);
                this.itemView = v;
                title = v.findViewById(R.id.season_title);
                checkmark = v.findViewById(R.id.season_checked);

                // The position is read at tap time rather than bind time, so it follows the row's
                // current place in the adapter.
                itemView.setOnClickListener(view -> setSelectedSeason(getAdapterPosition()));
            }
        }

        public SeasonsAdapter(final ArrayList<ViewModel> dataSet) {
            this.dataSet = dataSet;
            // Ids come from getItemId, which returns the position. This holds because the list is
            // never reordered or resized after construction.
            setHasStableIds(true);
        }

        @Override
        public SeasonsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.seasonselection_cell, viewGroup, false);
            return new SeasonsAdapter.ViewHolder(v);
        }


        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            viewHolder.title.setText(dataSet.get(position).getTitle());

            // The selected row gets a tinted background, orange text and a visible checkmark. The
            // else branch resets all three, because recycled holders may still carry the selected
            // look.
            if (dataSet.get(position).isSelected) {
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#1AFFFFFF"));
                viewHolder.title.setTextColor(Color.parseColor("#F27B34"));

                viewHolder.checkmark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.title.setTextColor(Color.WHITE);

                viewHolder.checkmark.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return dataSet.size();
        }

        private void setSelectedSeason(int position) {
            // The activity is needed to find ShowFragment by its tag. Without a valid activity the
            // tap does nothing and the list stays open.
            if (!Activities.isValid(activityWeakReference.get())) return;

            final ShowFragment showFragment = (ShowFragment) activityWeakReference.get().getSupportFragmentManager().findFragmentByTag(ShowFragment.NAME);
            if (!Fragments.isValid(showFragment)) return;

            // Tapping the row that is already selected skips this block and only closes the list,
            // so ShowFragment is not asked to reload the same season.
            if (!dataSet.get(position).isSelected) {
                for (final ViewModel item: dataSet) {
                    item.isSelected = false;
                }
                dataSet.get(position).isSelected = true;
                // The full refresh redraws every row, so the previously selected row loses its
                // highlight along with this one gaining it.
                SeasonsAdapter.this.notifyDataSetChanged();

                showFragment.selectSeason(dataSet.get(position).season);
            }

            destroy();
        }

        @Override
        public long getItemId(int position) { return position; }
    }

    private class ViewModel {
        boolean isSelected;
        int season;

        ViewModel(boolean isSelected, int season) {
            this.isSelected = isSelected;
            this.season = season;
        }

        protected String getTitle() {
            // Any value of 0 or below gets the clips title. For example, 3 gives "SEASON 3", and
            // -1 gives "EXTRA CLIPS".
            if (season > 0) return "SEASON " + String.valueOf(season);
            return "EXTRA CLIPS";
        }
    }
}
