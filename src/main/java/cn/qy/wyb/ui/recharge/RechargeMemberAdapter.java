/*
 * Binds the banner's image URLs to item views, loading each one into an ImageView with Glide. The
 * list it reads is the one the fragment passes in and fills later, so calling setData with that
 * list redraws the banner. It also has a static check for digit strings with an optional sign.
 */
package cn.qy.wyb.ui.recharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.qy.wyb.R;
import cn.qy.wyb.util.LogUtil;
import cn.qy.wyb.widget.banner.BannerLayout;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.regex.Pattern;

public class RechargeMemberAdapter extends RecyclerView.Adapter<RechargeMemberAdapter.ImageViewHolder> {
    private static final String TAG = "RechargeMemberAdapter";
    private BannerLayout.OnBannerItemClickListener onBannerItemClickListener;
    private BannerLayout.OnBannerItemScrollListener onBannerItemScrollListener;
    private int position;
    private List<String> images;
    private Context context;

    public void setOnBannerItemClickListener(BannerLayout.OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    public RechargeMemberAdapter(Context context, List<String> imagesList) {
        this.context = context;
        this.images = imagesList;

    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        if (images != null && !images.isEmpty()) {
            // The modulo keeps the index in range. Because getItemCount equals the list size, pos
            // equals position: for example, position 1 of two images gives 1.
            final int pos = position % images.size();
            String url = images.get(pos);
            LogUtil.LogW(TAG, "url= " + url);
            Glide.with(context).asBitmap().load(url).into(holder.imageView);
        }
    }

    /**
     * Matches an optional + or - followed by any number of digits, including none. So "-12" and ""
     * match and "1.5" does not. There is no range check, so a matching string may not fit an int.
     */
    public static boolean isInteger(String str) {
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    public void setData(List<String> images) {
        this.images = images;
        // Redraws every item, with no diffing.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images != null ? images.size() : 0;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.member_image);

        }

    }
}
