/*
 * Runs the home screen: a carousel of four remote banner images loaded through Glide, plus four
 * game tiles. Once the activity exists, the view holder is built and the banner is configured and
 * started; auto-play then follows onStart and onStop. Tapping one of three game tiles sends an
 * enter request for that game type and keeps a progress dialog up while it runs. On success it
 * opens the matching hall activity with the server's result, while the fourth tile only shows a
 * coming-soon toast.
 */
package com.welledex.activity.main.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welledex.DbConstant;
import com.welledex.activity.BaseFragment;
import com.welledex.activity.choice.wajdc.WajdcHallActivity;
import com.welledex.activity.choice.yzdd.YzddHallActivity;
import com.welledex.activity.choice.zhsc.ZhscHallActivity;
import com.welledex.api.ApiResponse;
import com.welledex.api.request.GameHallApiRequest;
import com.welledex.feiqu.R;
import com.welledex.util.ToastUtil;
import com.welledex.view.MyProgressDialog;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    HomeFragmentViewHolder fragmentViewHolder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(HomeFragmentViewHolder.getLayoutResID(), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The holder must exist before initBanner, which reaches the banner through it.
        fragmentViewHolder = new HomeFragmentViewHolder(this);
        initBanner();
    }

    private void initBanner() {
        fragmentViewHolder.banner.setBannerStyle(1);//设置banner样式
        fragmentViewHolder.banner.setBannerAnimation(Transformer.Default);//设置banner动画效果
        fragmentViewHolder.banner.isAutoPlay(true);//设置自动轮播
        fragmentViewHolder.banner.setDelayTime(4000);//设置轮播时间
        fragmentViewHolder.banner.setIndicatorGravity(6);//设置指示器位置（当banner模式中有指示器时）

        //设置图片加载器
        fragmentViewHolder.banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Glide loads whatever path object the banner hands over, here each URL string
                // from the list below, into the page's image view.
                Glide.with(context)
                        .load(path)
                        .into(imageView);
            }
        });
        List<String> list = new ArrayList<>();
        list.add("http://images.example/banner/banner1.jpg");
        list.add("http://images.example/banner/banner2.png");
        list.add("http://images.example/banner/banner3.png");
        list.add("http://images.example/banner/banner4.png");
        fragmentViewHolder.banner.setImages(list);
        // Called last, so the banner is built with the style, animation, loader and images set
        // above.
        fragmentViewHolder.banner.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so the 4000 ms rotation runs only while the fragment is started.
        fragmentViewHolder.banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        fragmentViewHolder.banner.stopAutoPlay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_game_yzdd:
                openGameHallPage(DbConstant.Common_GameTypeCode.yzdd.name());
                break;
            case R.id.iv_game_zhsc:
                openGameHallPage(DbConstant.Common_GameTypeCode.zhsc.name());
                break;
            case R.id.iv_game_wajdc:
                openGameHallPage(DbConstant.Common_GameTypeCode.wajdc.name());
                break;
            case R.id.iv_game_cjlx:
                ToastUtil.showToastShort(getApplicationContext(), "敬请期待");
                break;
        }
    }

    /**
     * gameType is captured by the response callback below and used twice: as the request field and
     * to pick which hall activity to open.
     */
    public void openGameHallPage(String gameType) {
        GameHallApiRequest request = new GameHallApiRequest();
        request.setGameType(gameType);
        request.setRequestType("enter");
        request.request(new ApiResponse<GameHallApiRequest.Result>(getApplicationContext()) {
            @Override
            protected void onRequestStart() {
                MyProgressDialog.showDialog(getActivity());
            }

            // Success and failure both close the dialog opened in onRequestStart.
            @Override
            protected void onNetAndServerSuccess() {
                MyProgressDialog.closeDialog();
            }

            @Override
            protected void onNetOrServerFailure() {
                MyProgressDialog.closeDialog();
            }

            @Override
            public void handleResult(GameHallApiRequest.Result result) {
                // A game type that matches none of the three branches leaves the screen unchanged
                // and shows no toast.
                if (result.isSuccess()) {
                    if (DbConstant.Common_GameTypeCode.yzdd.name().equals(gameType))
                        YzddHallActivity.open(getActivity(), result);
                    else if (DbConstant.Common_GameTypeCode.zhsc.name().equals(gameType))
                        ZhscHallActivity.open(getActivity(), result);
                    else if (DbConstant.Common_GameTypeCode.wajdc.name().equals(gameType))
                        WajdcHallActivity.open(getActivity(), result);
                } else {
                    // An unsuccessful result shows the server's message instead of opening a hall.
                    ToastUtil.showToastShort(getApplicationContext(), result.getMessage());
                }
            }
        });
    }
}
