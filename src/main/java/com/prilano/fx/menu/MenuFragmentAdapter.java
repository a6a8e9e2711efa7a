/*
 * Binds the menu's MenuFragmentModel list to MenuFragmentCell rows, inflating each row from the
 * model's own layoutId and routing its taps to the owning MenuFragment. getItemViewType maps the
 * three cell layouts to view types 0 to 2, so the ListView only passes back a recycled row built
 * from the same layout.
 */
package com.prilano.fx.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.prilano.fx.R;

import java.util.ArrayList;

// The main adapter for the list.
public class MenuFragmentAdapter extends ArrayAdapter<MenuFragmentModel> {
    private final MenuFragment mMenuFragment;

    ////////////////////////////////////////////////////////////////////////////////
    // Creation
    ////////////////////////////////////////////////////////////////////////////////

    public MenuFragmentAdapter(MenuFragment menuFragment, ArrayList<MenuFragmentModel> items) {
        // Rows are inflated from each model's layoutId in getView, not from the layout id given
        // here.
        super(menuFragment.getActivity(), R.layout.menu_fragment_cell, items);

        mMenuFragment = menuFragment;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Inherited
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuFragmentModel model = getItem(position);

        // Each row layout's root must be a MenuFragmentCell or this cast throws.
        MenuFragmentCell cell = (MenuFragmentCell) convertView;
        if (cell == null) {
            // The listener is set only on newly inflated rows and stays on them through recycling.
            cell = (MenuFragmentCell) LayoutInflater.from(getContext()).inflate(model.layoutId, null);
            cell.setListener(mMenuFragment);
        }
        if (model != null) {
            cell.setModel(model);
        }

        return cell;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and unknown layouts fall back to type 0.
        MenuFragmentModel model = (position > -1) &&
                (position < getCount()) ? getItem(position) : null;

        if (model != null) {
            switch (model.layoutId) {
                case R.layout.menu_fragment_cell:
                    return 0;

                case R.layout.menu_fragment_light_cell:
                    return 1;

                case R.layout.menu_fragment_login_cell:
                    return 2;
            }
        }

        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns.
        return 3;
    }
}
