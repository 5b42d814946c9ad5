/*
 * Looks up the five entry rows of the find layout and wires only the state row to the owning
 * fragment's click handler; the layout id it exposes is the one the fragment inflates.
 */
package com.welledex.activity.main.fragment.find;

import android.widget.LinearLayout;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;

public class FindFragmentViewHolder extends BaseViewHolder {
    /**
     * Assigned before initView, because bindViews passes it to setOnClickListener.
     */
    FindFragment fragment;

    public LinearLayout ll_find_state, ll_find_activity, ll_set, ll_find_yzdd, ll_find_english;

    public FindFragmentViewHolder(FindFragment findFragment) {
        fragment = findFragment;
        initView(findFragment);
    }

    @Override
    protected void bindViews() {
        ll_find_state = findViewById(R.id.ll_find_state);
        ll_find_activity = findViewById(R.id.ll_find_activity);
        ll_set = findViewById(R.id.ll_set);
        ll_find_yzdd = findViewById(R.id.ll_find_yzdd);
        ll_find_english = findViewById(R.id.ll_find_english);

        // The other four rows get no listener here.
        ll_find_state.setOnClickListener(fragment);
    }

    public static int getLayoutResID() {
        return R.layout.fragment_find;
    }

}
