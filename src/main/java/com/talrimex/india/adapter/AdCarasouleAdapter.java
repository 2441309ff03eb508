/*
 * Supplies a ViewPager with one inflated page per Carousel entry, showing its offer text and
 * loading its banner through Picasso. Each page object is the view itself, so isViewFromObject
 * compares by identity and destroyItem removes that same view. A tap passes the entry's action to
 * APIUtils.redirectToDeepLink.
 */
package com.talrimex.india.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.model.Carousel;
import com.talrimex.india.utils.APIUtils;

import java.util.ArrayList;

/**
 * The banners of the login screen's carousel: the banner image (Hindi in Hindi) with its offer
 * text; a tap opens the banner's deep link.
 */
public class AdCarasouleAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<Carousel> carousels;

    public AdCarasouleAdapter(Context context, ArrayList<Carousel> carousels) {
        this.context = context;
        this.carousels = carousels;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty pager, so instantiateItem is never asked for a page.
        return carousels == null ? 0 : carousels.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Carousel carousel = carousels.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.row_carousel, container, false);
        ImageView image = (ImageView) page.findViewById(R.id.carousel_image);
        TextView offer = (TextView) page.findViewById(R.id.carousel_offer_text);
        offer.setText(carousel.getOfferText());
        String banner = carousel.getBannerName();
        // A Hindi banner that is null, empty or only whitespace falls back to the default banner
        // name.
        if ("hi".equalsIgnoreCase(Application.appLanguage) && carousel.getHindiBanner() != null
                && carousel.getHindiBanner().trim().length() > 0) {
            banner = carousel.getHindiBanner();
        }
        // A blank banner skips Picasso and leaves the image view as inflated.
        if (banner != null && banner.trim().length() > 0) {
            Picasso.with(context).load(banner).into(image);
        }
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deep links need an Activity. With any other Context, or with a blank action, the
                // tap does nothing.
                if (context instanceof Activity && carousel.getAction() != null && carousel.getAction().trim().length() > 0) {
                    APIUtils.redirectToDeepLink((Activity) context, carousel.getAction(), false, null);
                }
            }
        });
        // The page has to be added to the container here, because the pager only gets the returned
        // object.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
