package com.prilano.fx.auth;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prilano.fx.App;
import com.prilano.fx.R;
import com.prilano.library.adobepass.Provider;
import com.prilano.library.util.Logs;

import java.util.List;

/**
 * Managed adapter for the providers -- each provider is given to us via the list
 * passed to the constructor.
 */
public class ProviderAdapter extends RecyclerView.Adapter<ProviderAdapter.ViewHolder> {

    // region Variables

    /** Name of the class for logs. */
    public static final String NAME = ProviderAdapter.class.getSimpleName();

    // endregion

    // region Data

    private List<LoginFragment.Model> modelList;
    private ProviderOnClickListener providerClickHandler;

    // endregion

    // region Interfaces

    interface ProviderOnClickListener {
        void onProviderClick(final Provider provider);
    }

    // endregion

    // region Life-Cycle

    public ProviderAdapter(List<LoginFragment.Model> modelList, ProviderOnClickListener providerClickHandler) {
        this.modelList = modelList;
        this.providerClickHandler = providerClickHandler;
        // IDs are the positions themselves, so an item's ID follows its place in the list, not its
        // provider.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;

        // The view type is always the cell layout id, so it can be passed straight to inflate. The
        // default branch gives a bare View, where image and title lookups find nothing.
        switch (viewType) {
            case R.layout.provider_cell:
                view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                break;
            default:
                view = new View(parent.getContext());
                break;
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The model's provider must be non-null. Its title always shows; without an image address
        // the image view is hidden.
        holder.text.setText(modelList.get(position).provider.title);
        Uri uri = modelList.get(position).provider.imageUri;
        if (uri != null && !TextUtils.isEmpty(uri.toString())) {
            // show the image view and bind the image with Glide
            holder.image.setVisibility(View.VISIBLE);

            // create a new request options object to carry options for Glide to use with this request
            RequestOptions requestOptions = App.newGlideRequestOptions();

            // use Glide to load the image and apply the options
            Glide
                    .with(holder.itemView.getContext())
                    .load(uri)
                    .apply(requestOptions)
                    .into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the drawable keeps a reused cell from showing the previous provider's image while
     * the new load runs.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {

        // remove images from the image view calling setImageDrawable(null)
        holder.image.setImageDrawable(null);
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    @Override
    public long getItemId(int position) {
        // For example, the third row has ID 2.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.provider_cell;
    }

    // endregion

    // region View Holder

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            text = itemView.findViewById(R.id.title);

            // set listeners on view click
            itemView.setOnClickListener( v -> {
                Logs.w(NAME, "ViewHolder onClickListener");
                // The position is read at click time, so it matches the holder's current place.
                // Only the Provider is passed on, not the model.
                providerClickHandler.onProviderClick(modelList.get(getAdapterPosition()).provider);
            });
        }

    } // view-holder

    // endregion

} // adapter
