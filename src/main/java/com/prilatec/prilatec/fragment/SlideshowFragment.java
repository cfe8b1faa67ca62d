/*
 * Shows one slide from a JSON string passed as an argument, loads its image and opens a detail
 * screen when the slide is tapped. newInstance stores the JSON and onCreate reads it back.
 * onCreateView then parses it into a Slideshow with Gson, so the arguments must be set before the
 * fragment is created.
 */
package com.prilatec.prilatec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.PromoInfoActivity;
import com.prilatec.prilatec.activity.SlideInfoActivity;
import com.prilatec.prilatec.config.Configuration;
import com.prilatec.prilatec.object.Promo;
import com.prilatec.prilatec.object.Slideshow;
import com.prilatec.prilatec.util.ImageUtil;
import com.google.gson.Gson;

public class SlideshowFragment extends Fragment {
    private static final String ARG_JSON_SLIDE = "json";

    private ImageView image;

    private String jsonSlide;

    public SlideshowFragment() {
        // Required empty public constructor
    }

    public static SlideshowFragment newInstance(String json) {
        SlideshowFragment fragment = new SlideshowFragment();
        Bundle args = new Bundle();
        args.putString(ARG_JSON_SLIDE, json);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jsonSlide = getArguments().getString(ARG_JSON_SLIDE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_slideshow, container, false);

        image = (ImageView) view.findViewById(R.id.fragment_slideshow_image);
        final Gson gson = new Gson();
        // Parsed once per view; the click listener reuses both this object and the raw JSON
        // string.
        final Slideshow slide = gson.fromJson(jsonSlide, Slideshow.class);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A slide of kind "slideshow" is passed on as its original JSON. Any other kind is
                // rebuilt as a Promo and serialized again, so PromoInfoActivity receives the type
                // it reads.
                if (slide.getKind().equals("slideshow")) {
                    Intent intent = new Intent(getActivity(), SlideInfoActivity.class);
                    intent.putExtra("slide", jsonSlide);
                    startActivity(intent);
                } else {
                    // Copies the slide's kind, image, titles and descriptions; the fifth and sixth
                    // arguments are empty strings.
                    Promo promo = new Promo(slide.getKind(),
                            slide.getImage(),
                            slide.getEnTitle(),
                            slide.getInTitle(),
                            "",
                            "",
                            slide.getEnDescription(),
                            slide.getInDescription());
                    Intent intent = new Intent(getActivity(), PromoInfoActivity.class);
                    intent.putExtra("promo", gson.toJson(promo));
                    startActivity(intent);
                }
            }
        });

        // The slide's image value is appended to Configuration.SLIDE_IMAGE_URL, and ImageUtil
        // receives null as its third argument.
        String slideImgPath = Configuration.SLIDE_IMAGE_URL + slide.getImage();
        ImageUtil.displayImage(image, slideImgPath, null);

        // ViewCompat.setElevation takes pixels, so 50 is raw pixels, not dp, and the visible
        // shadow changes with screen density.
        ViewCompat.setElevation(view, 50);

        return view;
    }
}
