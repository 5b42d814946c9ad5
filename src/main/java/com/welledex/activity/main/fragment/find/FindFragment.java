/*
 * Shows the find screen in a fragment whose view is inflated from the holder's layout. Once the
 * activity exists, a FindFragmentViewHolder binds the views, and the fragment acts as their click
 * listener, answering only the state entry with a short "not yet open" toast.
 */
package com.welledex.activity.main.fragment.find;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welledex.activity.BaseFragment;
import com.welledex.feiqu.R;
import com.welledex.util.ToastUtil;

public class FindFragment extends BaseFragment {
    FindFragmentViewHolder fragmentViewHolder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(FindFragmentViewHolder.getLayoutResID(), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentViewHolder = new FindFragmentViewHolder(this);
    }

    @Override
    public void onClick(View v) {
        // Any other clicked id falls through the switch without effect.
        switch (v.getId()){
            case R.id.ll_find_state:
                ToastUtil.showToastShort(getApplicationContext(),"暂未开放");
                break;
        }
    }
}
