/*
 * Binds the home layout's banner and four game tiles and routes every tile's clicks to the owning
 * HomeFragment, whose onClick switches on these ids. The banner is left unconfigured here and is
 * set up by the fragment.
 */
package com.welledex.activity.main.fragment.home;

import android.widget.ImageView;

import com.welledex.activity.BaseViewHolder;
import com.welledex.feiqu.R;
import com.youth.banner.Banner;

public class HomeFragmentViewHolder extends BaseViewHolder {
    public Banner banner;
    public ImageView iv_game_yzdd,iv_game_zhsc,iv_game_wajdc,iv_game_cjlx;
    /**
     * Assigned before initView, because bindViews hands it to each setOnClickListener.
     */
    HomeFragment fragment;

    public HomeFragmentViewHolder(HomeFragment homeFragment) {
        fragment = homeFragment;
        initView(homeFragment);
    }

    @Override
    protected void bindViews() {
        banner=findViewById(R.id.banner);
        iv_game_yzdd=findViewById(R.id.iv_game_yzdd);
        iv_game_zhsc=findViewById(R.id.iv_game_zhsc);
        iv_game_wajdc=findViewById(R.id.iv_game_wajdc);
        iv_game_cjlx=findViewById(R.id.iv_game_cjlx);

        iv_game_yzdd.setOnClickListener(fragment);
        iv_game_zhsc.setOnClickListener(fragment);
        iv_game_wajdc.setOnClickListener(fragment);
        iv_game_cjlx.setOnClickListener(fragment);
    }

    public static int getLayoutResID(){
        return R.layout.fragment_home;
    }
}
