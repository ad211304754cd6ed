/*
 * Fetches one advertisement for a screen position from a remote API, renders it into a container
 * the caller supplies, and reports views and clicks back to the API. Callers set the position and
 * accepted models through the chained setters, then call load, which hides the container and posts
 * the request. The response callback parses an Ads object and hands it to setAds. setAds picks a
 * layout from the ad's model, attaches a click handler, reports a view and adds the view to the
 * container, which becomes visible only once there is content to show.
 */
package com.alverio.ictusocial.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.alverio.ictusocial.R;
import com.alverio.ictusocial.object.DeviceInfo;
import com.alverio.ictusocial.object.User;
import com.alverio.ictusocial.volley.AppController;
import com.alverio.ictusocial.volley.Json;

import com1.util.AppUtil;
import com1.util.Var;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsView {
    public static final String TAG = AdsView.class.getName();
    public static final String POSITION_LICH_NGAY = "lichngay";
    public static final String POSITION_LICH_THANG = "lichthang";
    public static final String POSITION_LICH_THI = "lichthi";
    public static final String POSITION_DS_DIEM = "dsdiem";
    public static final String POSITION_VIEC_LAM = "vieclam";
    public static final String POSITION_THONG_BAO = "thongbao";
    public static final String POSITION_DICH_VU = "dichvu";

    /**
     * Treated as optional: both requests check it for null before reading from it.
     */
    private User user;
    private DeviceInfo deviceInfo;
    private Context context;
    /**
     * Set by load and used later by setAds and the image callback when the response arrives.
     */
    private ViewGroup adsLayout;
    /**
     * Holds the ad from the last finished load. clickOrViewAds reads it, so it must be set before
     * either request that method sends.
     */
    private Ads ads;
    private String position;
    private View adsView;
    // 0: all, 1: text ads, 2: banner ads
    private int arrModel[];

    public String getPosition() {
        return position;
    }

    public AdsView setPosition(String position) {
        this.position = position;
        return this;
    }

    public AdsView(Context context) {
        this.context = context;
        this.user = Var.getUser(context);
        this.deviceInfo = new DeviceInfo(context);
    }

    /**
     * Stores the varargs array as given, and load serializes it into the model key. Calling this
     * with no arguments stores an empty array, while never calling it leaves the field null.
     */
    public AdsView setArrModel(int... model) {
        this.arrModel = model;
        return this;
    }

    /**
     * Hides the container first so nothing shows until an ad is ready. A request that returns no
     * ad leaves it hidden.
     */
    public void load(ViewGroup adsLayout) {
        this.adsLayout = adsLayout;
        adsLayout.setVisibility(View.GONE);
        JSONObject info = new JSONObject();
        try {
            // The school, khoa, device and position keys are sent only when there is a user.
            // Device name and models are always sent.
            if (user != null) {
                info.put("school", user.getIdSchool())
                        .put("khoa", user.getNganh())
                        .put("device", "android")
                        .put("position", position);
            }
            info.put("deviceName", deviceInfo.getDeviceName())
                    .put("model", Json.toJson(arrModel));
        } catch (JSONException e) {
            // A JSON error leaves info partly filled, and the request is still sent.
            e.printStackTrace();
        }
        final Json jsonLoader = Json.init(context);
        // Posts info as one string parameter. The callback ignores its error argument.
        jsonLoader
                .setDebug(true)
                .setIsCache(false)
                .setUrl("http://ads-api.example/api/social/v5/index.php/api/ads/getAds")
                .put("info", info.toString())
                .setListener(new Json.JsonListener() {
                    @Override
                    public void onFinishLoadJson(String url, String json, String error) {
                        // A null or empty response, or the literal [], means no ad, so the
                        // container stays hidden.
                        if (json == null || TextUtils.isEmpty(json) || json.equalsIgnoreCase("[]")) {
                            return;
                        }
                        // Kept in the field because setAds and the later click and view reports
                        // read it.
                        ads = Json.fromJson(jsonLoader, json, Ads.class);
                        if (ads != null) {
                            setAds();
                        }
                    }
                })
                .runPost();
    }

    /**
     * Only the text and banner models are rendered. Any other model, MODEL_ALL included, returns
     * before a view is reported or added.
     */
    private void setAds() {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (ads.getModel()) {
            case Ads.MODEL_TEXT:
                adsView = inflater.inflate(R.layout.ads_text_list_layout, null, false);
                TextView tvTitle = (TextView) adsView.findViewById(R.id.tvTitleAds);
                TextView tvContent = (TextView) adsView.findViewById(R.id.tvContentAds);
                tvTitle.setText(ads.getTitle());
                tvContent.setText(ads.getContent());
                // Text ads have no remote content to wait for, so they are shown at once.
                adsLayout.setVisibility(View.VISIBLE);
                break;
            case Ads.MODEL_BANNER:
                adsView = inflater.inflate(R.layout.ads_banner_layout, null, false);
                // load ảnh
                NetworkImageView imageView = (NetworkImageView) adsView.findViewById(R.id.avatar);
                ImageLoader imageLoader = AppController.getInstance().getImageLoader();
                // Volley's image loader can call back first with a null bitmap while the download
                // runs, so the container is shown only when a real bitmap arrives. On error it
                // stays hidden.
                imageLoader.get(Var.getUrl(ads.getUrlBackgroud()), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            // load thành công thì show lên
                            adsLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                // The NetworkImageView displays the same URL through the same loader.
                imageView.setImageUrl(Var.getUrl(ads.getUrlBackgroud()), imageLoader);
                break;
            default:
                return;
        }
        // The click is reported before the ad's click URL is opened.
        adsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOrViewAds(Ads.ACTION_CLICK);
                AppUtil.openUrlOnCustomPage(context, ads.getUrlClick());
            }
        });
        // A view is reported each time an ad is attached, even for a banner whose image has not
        // loaded yet.
        if (adsLayout != null) {
            clickOrViewAds(Ads.ACTION_VIEW);
            adsLayout.addView(adsView);
        }
    }

    /**
     * Posts one view or click event for the current ad. For example, ACTION_VIEW sends
     * click_or_view as the string 1. With no user, put with a null value drops id_user from the
     * payload. The response is only logged, prefixed by the action number.
     */
    public void clickOrViewAds(final int action) {
        JSONObject info = new JSONObject();
        try {
                info.put("id_ads", ads.getId())
                        .put("id_user", user != null ? user.getId() : null)
                        .put("click_or_view", action + "")
                        .put("id_device", deviceInfo.getDeviceId())
                        .put("position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Json.init(context).setUrl("http://ads-api.example/api/social/v5/index.php/api/ads/clickView")
                .setIsCache(false).setDebug(true).put("info", info.toString())
                .setListener(new Json.JsonListener() {
                    @Override
                    public void onFinishLoadJson(String url, String json, String error) {
                        Log.e(TAG, action + json);
                    }
                }).runPost();
    }
}
