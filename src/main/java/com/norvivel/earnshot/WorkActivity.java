/*
 * Runs the earning screen: it shows the cached name and ad counters, plays ads that credit the
 * user, and fetches the balance on tap. The balance and ad counts are cached in the "MyApp"
 * SharedPreferences and sent to the server through Volley POSTs, whose success handlers write the
 * server's values back and redraw the counters. Two StartAppAd instances stay preloaded, and every
 * show or failed show starts a reload so the next tap can find a ready ad. When the rewarded video
 * is not ready, a ready interstitial is shown instead and credits the same 4 units and one-ad
 * decrement.
 */
package com.norvivel.earnshot;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.VideoListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WorkActivity extends AppCompatActivity {
    Button btn_show;
    TextView ttv_balance, ttv_name, tv_done, tv_limit;
    SharedPreferences sp;
    /**
     * One editor serves every response callback; each write is followed by apply(), so changes
     * persist asynchronously.
     */
    SharedPreferences.Editor editor;
    /**
     * Endpoint paths are appended to this directly, so it must end with a slash.
     */
    String baseUrl;
    StartAppAd interstitialAd;
    StartAppAd rewardedAd;
    Animation top_to_bottom, bottom_to_top, left_to_right, right_to_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_work);
        // Pads the root by the system bar insets so content drawn edge-to-edge is not hidden under
        // the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        sp = getSharedPreferences("MyApp", MODE_PRIVATE);
        editor = sp.edit();

        baseUrl = getResources().getString(R.string.baseUrl);

        left_to_right = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
        right_to_left = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        top_to_bottom = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom);
        bottom_to_top = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top);

        ttv_balance = findViewById(R.id.ttv_balance);
        ttv_name = findViewById(R.id.ttv_name);
        tv_done = findViewById(R.id.tv_done);
        tv_limit = findViewById(R.id.tv_limit);
        btn_show = findViewById(R.id.btn_show);
        Banner startAppBanner = findViewById(R.id.startioBanner);


        ttv_name.setText(sp.getString("name", "Welcome Back"));
        // Fills the counters from the cache before any server call has run.
        UpdateCount();

        // Start.io ads
        loadInterstitialAd();
        // Loading both ads early matters because the show methods only display an ad whose
        // isReady() is already true; otherwise they just start a reload.
        loadRewardedAd();


        ttv_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetBalance();

                Handler handler = new Handler();
                // Posted 3500 ms after the click, not chained to the balance response, so it runs
                // even when the request fails.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitialAd();
                    }
                }, 3500);
            }
        });

        btn_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int limit = sp.getInt("limit", 0);
                int adsLeft = sp.getInt("adlimit", 0);
                // "limit" is the total allowance and "adlimit" the ads still left, so done < limit
                // is the same as adsLeft > 0. With limit 10 and adlimit 3, done is 7 and an ad is
                // shown; with adlimit 0, done is 10 and the toast appears.
                int done = limit - adsLeft;
                if (done < limit) {
                    // ads still left: show one and block the button for a while
                    showRewardedAd();
                    // The button comes back after a fixed 15000 ms, whether or not an ad was shown
                    // or watched.
                    btn_show.setEnabled(false);
                    btn_show.setText("Please Wait");
                    btn_show.setBackgroundColor(Color.RED);
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_show.setEnabled(true);
                            btn_show.setBackgroundColor(Color.parseColor("#251cff"));
                            btn_show.setText("Start Earning");
                        }
                    }, 15000);
                } else {
                    // user exceeded limit
                    Toast.makeText(WorkActivity.this, "Ads Limit Reached", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }


    /**
     * Posts the token and the delta, not the total. On success it caches the server's "balance"
     * field, or old + amount when that field is absent (cached 20 plus 4 stores 24). The balance
     * label is not changed here.
     */
    public void UpdateBalance(int amount) {
        final String token = sp.getString("token", "");
        final int oldBalance = sp.getInt("balance", 0);
        final int newBalance = oldBalance + amount;
        final String url = baseUrl + "public/update_balance.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // getString throws when "status" is missing, which reaches the catch and
                        // shows "Parsing error"; a missing "message" on the error branch ends
                        // there too.
                        if (obj.getString("status").equals("success")) {
                            Toast.makeText(WorkActivity.this, "Balance Updated", Toast.LENGTH_SHORT).show();
                            editor.putInt("balance", obj.optInt("balance", newBalance));
                            editor.apply();
                        } else {
                            Toast.makeText(WorkActivity.this, "Error: " + obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(WorkActivity.this, "Parsing error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(WorkActivity.this, "Network error", Toast.LENGTH_SHORT).show()
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the form-encoded POST body; the captured token may be
                // empty, because no check is made here.
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("amount", String.valueOf(amount));
                return map;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    public void GetBalance() {
        String token = sp.getString("token", "");
        // Without a token, no request is sent.
        if (token.isEmpty()) {
            Toast.makeText(WorkActivity.this, "Token is Missing, Please try again", Toast.LENGTH_SHORT).show();
            return;
        }

        // Unlike the POST endpoints, the token travels in the query string.
        String url = baseUrl + "public/get_balance.php?token=" + token;

        StringRequest balance = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body must be a bare integer, because parseInt rejects even
                            // surrounding whitespace. A bad body leaves the cache and the label
                            // unchanged.
                            editor.putInt("balance", Integer.parseInt(response));
                        } catch (NumberFormatException e) {
                            Toast.makeText(WorkActivity.this, "Parsing error", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        editor.apply();
                        // The value shows for 3000 ms, then the label returns to its tap prompt.
                        ttv_balance.setText(response + " BDT");

                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ttv_balance.setText("Tap to Balance");
                            }
                        }, 3000);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(WorkActivity.this, "Network error", Toast.LENGTH_SHORT).show();
            }
        });

        VolleySingleton.getInstance(WorkActivity.this).addToRequestQueue(balance);
    }

    /**
     * Each call replaces interstitialAd with a new instance. The listener only logs, so readiness
     * is checked later through isReady().
     */
    private void loadInterstitialAd() {
        interstitialAd = new StartAppAd(this);
        interstitialAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            @Override
            public void onReceiveAd(@NonNull Ad ad) {
                Log.d("STARTAPP", "Interstitial Loaded");
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                Log.d("STARTAPP", "Interstitial Failed");
            }
        });
    }

    // Show interstitial
    private void showInterstitialAdForReward() {
        // Runs only when the rewarded video was not ready. It credits right after showAd()
        // returns, without waiting for the ad to be viewed.
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
            interstitialAd = null; // Prevent double show
            loadInterstitialAd(); // Reload for next use
            UpdateBalance(4);
            // This redraw uses the not-yet-updated cache; UpdateLimit's success handler redraws
            // again with the server's count.
            UpdateCount();
            UpdateLimit(-1);

        } else {
            // Nothing is credited when no interstitial is ready.
            Log.d("STARTAPP", "Interstitial not ready");
            loadInterstitialAd();
        }
    }

    private void loadRewardedAd() {
        // Every load makes a new instance with its own video listener, and the field is
        // overwritten.
        rewardedAd = new StartAppAd(this);

        // listen for video completion
        rewardedAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                Log.d("STARTAPP", "Reward completed");
                UpdateBalance(4);
                UpdateLimit(-1);
                // After crediting, the next rewarded ad is preloaded so a later tap can find one
                // ready.
                loadRewardedAd();
            }
        });

        rewardedAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
            @Override
            public void onReceiveAd(@NonNull Ad ad) {
                Log.d("STARTAPP", "Rewarded Ad Loaded");
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                Log.d("STARTAPP", "Rewarded Ad Failed");
            }
        });
    }

    private void showRewardedAd() {
        // When the video is ready, the credit arrives later through onVideoCompleted. Otherwise it
        // reloads and falls back to the interstitial path; if that isn't ready either, this tap
        // shows and credits nothing.
        if (rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.showAd();
        } else {
            Log.d("STARTAPP", "Rewarded Ad not ready");
            loadRewardedAd();
            showInterstitialAdForReward();
        }
    }

    /**
     * Unlike UpdateBalance, this sends the resulting absolute count: cached adlimit 5 with amount
     * -1 posts adlimit=4. The server's "adlimit" then replaces the cache, with 4 as the fallback
     * in that example.
     */
    public void UpdateLimit(int amount) {
        final String token = sp.getString("token", "");
        final int oldLimit = sp.getInt("adlimit", 0);
        final int newLimit = oldLimit + amount;

        final String url = baseUrl + "public/update_limit.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        String resp = response.trim();
                        // A leading byte order mark would make JSONObject throw, so it is removed
                        // after trimming.
                        if (resp.startsWith("\uFEFF")) resp = resp.substring(1);

                        JSONObject obj = new JSONObject(resp);
                        String status = obj.optString("status", "");
                        // optString sends a missing status to the error toast rather than the
                        // catch, and the match ignores case.
                        if ("success".equalsIgnoreCase(status)) {
                            int serverNew = obj.optInt("adlimit", newLimit);
                            editor.putInt("adlimit", serverNew);
                            editor.apply();
                            UpdateCount();
                        } else {
                            Toast.makeText(WorkActivity.this, "Error: " + obj.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(WorkActivity.this, "Parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                },
                error -> Toast.makeText(WorkActivity.this, "Network error: " + error.getMessage(), Toast.LENGTH_SHORT).show()
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("adlimit", String.valueOf(newLimit));
                return map;
            }
        };

        VolleySingleton.getInstance(WorkActivity.this).addToRequestQueue(request);
    }

    /**
     * Redraws both counters from the cache only, with no network call. For example, limit 10 and
     * adlimit 4 display 10 and 6.
     */
    public void UpdateCount() {
        int limit = sp.getInt("limit", 0);
        tv_limit.setText(String.valueOf(limit));

        int adsLeft = sp.getInt("adlimit", 0);
        int done = limit - adsLeft;
        tv_done.setText(done + "");
    }

    /**
     * Same show-then-reload steps as the reward variant but credits nothing; it follows a balance
     * tap.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
            // Nulling and then reloading means a shown instance is never reused. The new one is
            // not ready until its load completes.
            interstitialAd = null; // Prevent double show
            loadInterstitialAd(); // Reload for next use
        } else {
            Log.d("STARTAPP", "Interstitial not ready");
            loadInterstitialAd();
        }
    }

    /**
     * The SDK's back handler runs before the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        // Call the StartApp back button ad logic
        StartAppAd.onBackPressed(this);

        // Continue default back behavior
        super.onBackPressed();
    }
}
