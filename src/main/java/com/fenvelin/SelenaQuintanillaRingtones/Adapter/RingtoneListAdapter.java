/*
 * Shows ringtone names in a RecyclerView, with a loading indicator on the row whose model is
 * marked as playing and a round icon background that cycles through five colours. A tap toggles
 * that row's play flag, clears the flag on the other rows, and passes the start or stop to the
 * owning fragment's playFromAdapter. Each start also increments the shared MainActivity.adCount.
 * When the count reaches the ad_open_count resource it resets to zero and a rewarded video is
 * loaded; once loaded, the ad is shown and the row's playback is stopped.
 */
package com.fenvelin.SelenaQuintanillaRingtones.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvelin.SelenaQuintanillaRingtones.Activity.MainActivity;
import com.fenvelin.SelenaQuintanillaRingtones.Fragment.HomeFragment;
import com.fenvelin.SelenaQuintanillaRingtones.Fragment.MoreRingtonesFragment;
import com.fenvelin.SelenaQuintanillaRingtones.Model.RingtoneModel;
import com.fenvelin.SelenaQuintanillaRingtones.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class RingtoneListAdapter extends RecyclerView.Adapter<RingtoneListAdapter.ViewHolder> {
    /**
     * The play flags on these models are the state that drives each row's loader, and the adapter
     * changes them directly when rows are tapped.
     */
    private ArrayList<RingtoneModel> list;
    private Context mCtx;
    private boolean isOnline;
    HomeFragment homeFragment;
    MoreRingtonesFragment moreRingtonesFragment;

    /**
     * Taps reach the fragment that owns the list: homeFragment, or moreRingtonesFragment when
     * the list was made by the isOnline and MoreRingtonesFragment constructor.
     */
    public RingtoneListAdapter(Context mCtx, ArrayList<RingtoneModel> list, HomeFragment homeFragment) {
        this.list = list;
        this.mCtx = mCtx;
        this.homeFragment = homeFragment;
    }

    public RingtoneListAdapter(Context mCtx, ArrayList<RingtoneModel> list, boolean isOnline, MoreRingtonesFragment moreRingtonesFragment) {
        this.list = list;
        this.mCtx = mCtx;
        this.isOnline = isOnline;
        this.moreRingtonesFragment = moreRingtonesFragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ringtone_list_items, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.textViewHead.setText(list.get(position).getName());
        if (list.get(position).isPlay())
            holder.loader.setVisibility(View.VISIBLE);
        else holder.loader.setVisibility(View.GONE);
        // The background colour is chosen by position modulo 5, so the colours repeat every five
        // rows; for example row 7 gives 2, which is blue.
        int pos = position % 5;
        switch (pos) {
            case 0:
                holder.iconIV.setBackgroundResource(R.drawable.green_round_bg);
                break;
            case 1:
                holder.iconIV.setBackgroundResource(R.drawable.pink_round_bg);
                break;
            case 2:
                holder.iconIV.setBackgroundResource(R.drawable.blue_round_bg);
                break;
            case 3:
                holder.iconIV.setBackgroundResource(R.drawable.orange_round_bg);
                break;
            case 4:
                holder.iconIV.setBackgroundResource(R.drawable.yellow_round_bg);
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the tapped row is not playing, it becomes the only playing row; otherwise
                // it is stopped. The notifyDataSetChanged below refreshes every loader, because
                // other rows may have been cleared too.
                if (!list.get(position).isPlay()) {
                    for (int i = 0; i < list.size(); i++) {
                        if (i == position)
                            list.get(position).setPlay(true);
                        else list.get(i).setPlay(false);
                    }
                    playFromAdapter(true, position);
                    // The limit is parsed from a string resource on each start, and only starts
                    // are counted. For example, with a value of 3 the ad is requested on the
                    // third, sixth and later starts, counted across every adapter, because adCount
                    // lives on MainActivity.
                    int adCountLimit = Integer.parseInt(mCtx.getResources().getString(R.string.ad_open_count));
                    MainActivity.adCount++;
                    if (MainActivity.adCount == adCountLimit) {
                        MainActivity.adCount = 0;
                        showVideoAD(mCtx, position);
                    }
                } else {
                    list.get(position).setPlay(false);
                    playFromAdapter(false, position);
                }
                notifyDataSetChanged();

            }
        });
    }

    /**
     * Calls homeFragment when it is set, and moreRingtonesFragment otherwise, matching whichever
     * constructor built this adapter.
     */
    private void playFromAdapter(boolean isPlay, int position) {
        if (homeFragment != null)
            homeFragment.playFromAdapter(isPlay, position);
        else moreRingtonesFragment.playFromAdapter(isPlay, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconIV;
        TextView textViewHead;
        ImageView menuBTN;
        AVLoadingIndicatorView loader;

        ViewHolder(View itemView) {
            super(itemView);
            iconIV = itemView.findViewById(R.id.iconIV);
            textViewHead = itemView.findViewById(R.id.textViewHead);
            menuBTN = itemView.findViewById(R.id.menuBTN);
            loader = itemView.findViewById(R.id.loader);
        }
    }

    /**
     * The listener is attached before loadAd with the admobRewardID resource, so the loaded
     * callback reaches it. When the ad loads, it is shown, the row at pos is marked stopped in
     * this list and in HomeFragment.ringtoneList, HomeFragment.ringtoneListAdapter is refreshed,
     * and the owning fragment is told to stop playback. A failed load only logs the error code,
     * and playback carries on.
     */
    public void showVideoAD(final Context activity, final int pos) {
        final RewardedVideoAd mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                    list.get(pos).setPlay(false);
                    HomeFragment.ringtoneList.get(pos).setPlay(false);
                    HomeFragment.ringtoneListAdapter.notifyDataSetChanged();
                    playFromAdapter(false, pos);
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Log.e("ad_error", "" + errorCode);
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
        mRewardedVideoAd.loadAd(activity.getResources().getString(R.string.admobRewardID), new AdRequest.Builder().build());
    }

}
