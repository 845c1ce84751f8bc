/*
 * Runs the main signed-in screen. It switches between a home panel and several overlay panels
 * (profile, terms, deposit, withdraw, packages) by hiding all of them and then revealing one, and
 * it talks to .php endpoints through a shared Volley queue. The "MyApp" preferences act as the
 * local session: the stored token authorizes every request, and server replies write id, name,
 * balance and pack back into it. Later checks, such as the withdraw limit and the package
 * purchase, read those cached values. Purchases and withdrawals chain their work: a success reply
 * triggers UpdateBalance, sometimes a GetUser refresh, and a return home through ShowHome.
 */
package com.norvivel.earnshot;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.startapp.sdk.adsbase.StartAppAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All views are held as fields so the many anonymous listeners and asynchronous Volley callbacks
 * can reach them. The fields are assigned in onCreate after setContentView, and every callback
 * assumes they are already bound.
 */
public class Dashboard extends AppCompatActivity
{

    /**
     * Read from a string resource in onCreate and placed directly before every endpoint path. Each
     * path begins with "public/", so the resource must end with a separator for the joined URLs to
     * be valid.
     */
    String baseUrl;
    ListView invest_list;
    LinearLayout lay_cover,lay_content,lay_invest;
    /**
     * Session store. The keys used here are token, id, name, mobile, balance, pack, adlimit,
     * limit, is_active, created_at and firstlogin; logout and a failed CheckLogin wipe all of
     * them.
     */
    SharedPreferences sp;

    EditText et_name,et_amount,et_payment_number,et_trx_id;
    Spinner sp_payment_type, sp_withdraw;

    /**
     * Reassigned to a new map on every iteration of the LoadInvest loop, so each packageList entry
     * is its own map rather than one shared instance.
     */
    HashMap<String,String> packageInfo;
    TextView tv_bkash,tv_nagad;

    /**
     * One editor is created in onCreate and shared by every method. Each write ends with apply(),
     * so the in-memory values change at once and the disk write happens in the background.
     */
    SharedPreferences.Editor editor;
    LinearLayout lay_content2;
    Button btn_profile,btn_condition,btn_info_back,btn_logout,btn_con_back, btn_diposit, btn_work,btn_lottery,btn_withdraw,
            btn_dp_back,btn_copy_bkash,btn_copy_nagad,btn_invest,btn_invest_back,btn_bonus,btn_dp_submit;
    TextView tv_terms, tv_info;
    Animation left_to_right,right_to_left, bottom_to_top, top_to_bottom;
    EditText ed_with_amount, ed_with_account_number;
    Button btn_withdraw_submit, btn_withdraw_cancel;

    /**
     * Starts true. The first back press on the home panel clears it and a 1.5 second timer sets it
     * again, so only a second press inside that window leaves the screen.
     */
    Boolean firstBackPress = true;
    ScrollView lay_withdraw, lay_deposit, lay_condition;

    LinearLayout lay_bkash, lay_nagad, lay_content1, lay_info;
    /**
     * Never set back to true, so only the very first selection callback of the withdraw spinner in
     * this activity's life is ignored.
     */
    Boolean firstWithdrawSelection = true;
    /**
     * Set by GetUser to the whole days left in a 90-day window counted from created_at, clamped at
     * 0. It is only shown in the profile text.
     */
    long daysleft;
    /**
     * Backing list for PackageAdapter. LoadInvest replaces it with a fresh list before each fetch,
     * and the adapter reads this field on every call.
     */
    ArrayList<HashMap<String,String>> packageList =  new ArrayList<>();
    MarqueeTextView marqueeText;
    ImageView img_cover;
    /**
     * Filled by loadCoverList and walked in a loop by showNextCover, with currentIndex pointing at
     * the next cover to display.
     */
    ArrayList<CoverModel> coverList = new ArrayList<>();
    int currentIndex = 0;
    /**
     * Owns the self-rescheduling cover slider; onDestroy clears every callback posted to it.
     */
    Handler handler = new Handler();
    TextView ttv_name, ttv_balance;
    /**
     * Holds null between showing an ad and the next loadInterstitialAd call, which
     * showInterstitialAd checks before using it.
     */
    StartAppAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_dashboard);
        // EdgeToEdge lets the layout draw under the status and navigation bars, so the root view
        // is padded by exactly the system bar insets to keep content clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // The preferences and the editor must exist before CheckLogin, GetUser and any listener
        // runs, since all of them read the token or user data through sp and write through editor.
        sp =getSharedPreferences("MyApp",MODE_PRIVATE);
        editor = sp.edit();

        baseUrl = getResources().getString(R.string.baseUrl);

        // Runs before any views are bound. A missing token leaves the screen at once; otherwise
        // the server check is only queued, and a "Not Found" reply logs the user out later.
        CheckLogin();


        // Each Animation is loaded once and reused by every panel switch and by the package rows.
        left_to_right = AnimationUtils.loadAnimation(this, R.anim.left_to_right);
        right_to_left = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
        top_to_bottom = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom);
        bottom_to_top = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top);

        marqueeText = findViewById(R.id.marqueeText);
        lay_content1 = findViewById(R.id.lay_content1);
        lay_content2 = findViewById(R.id.lay_content2);
        ttv_name = findViewById(R.id.ttv_name);
        ttv_balance = findViewById(R.id.ttv_balance);
        tv_info = findViewById(R.id.tv_info);
        tv_terms = findViewById(R.id.tv_terms);
        img_cover = findViewById(R.id.img_cover);
        lay_deposit = findViewById(R.id.lay_deposit);
        lay_condition = findViewById(R.id.lay_condition);
        btn_dp_back = findViewById(R.id.btn_dp_back);
        btn_info_back = findViewById(R.id.btn_info_back);
        btn_logout = findViewById(R.id.btn_logout);
        btn_con_back = findViewById(R.id.btn_con_back);
        lay_invest = findViewById(R.id.lay_invest);
        lay_cover = findViewById(R.id.lay_cover);
        invest_list = findViewById(R.id.invest_listview);
        btn_invest_back = findViewById(R.id.btn_invest_back);

        btn_invest = findViewById(R.id.btn_invest);
        btn_work = findViewById(R.id.btn_work);
        btn_lottery = findViewById(R.id.btn_lottery);
        btn_diposit = findViewById(R.id.btn_diposit);
        btn_withdraw = findViewById(R.id.btn_withdraw);
        btn_condition = findViewById(R.id.btn_condition);
        btn_bonus =findViewById(R.id.btn_bonus);
        btn_profile =findViewById(R.id.btn_profile);

        btn_copy_bkash =findViewById(R.id.btn_copy_bkash);
        btn_copy_nagad =findViewById(R.id.btn_copy_nagad);
        btn_dp_submit =findViewById(R.id.btn_dp_submit);
        lay_bkash = findViewById(R.id.lay_bkash);
        lay_nagad = findViewById(R.id.lay_nagad);

        sp_payment_type = findViewById(R.id.sp_payment_type);
        tv_bkash = findViewById(R.id.tv_bkash);
        tv_nagad = findViewById(R.id.tv_nagad);
        et_name = findViewById(R.id.et_name);
        et_payment_number = findViewById(R.id.et_payment_number);
        et_amount = findViewById(R.id.et_amount);
        et_trx_id = findViewById(R.id.et_trx_id);

        lay_withdraw = findViewById(R.id.lay_withdraw);
        ed_with_account_number = findViewById(R.id.ed_with_account_number);
        ed_with_amount = findViewById(R.id.ed_with_amount);
        btn_withdraw_submit = findViewById(R.id.btn_withdraw_submit);
        btn_withdraw_cancel = findViewById(R.id.btn_withdraw_cancel);

        lay_info = findViewById(R.id.lay_info);

        lay_content = findViewById(R.id.lay_content);

        // Name and balance stay hidden until GetUser's success callback fills the name and reveals
        // both, so a failed profile fetch leaves them hidden.
        ttv_name.setVisibility(View.GONE);
        ttv_balance.setVisibility(View.GONE);

        // These four calls each queue their own work and none waits for another, so profile,
        // marquee, ad and covers can arrive in any order.
        GetUser();

        getScrollText();
        loadInterstitialAd();
        loadCoverList();

        lay_content1.startAnimation(left_to_right);
        lay_content2.startAnimation(right_to_left);
        img_cover.startAnimation(top_to_bottom);

        btn_invest.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Every navigation button follows the same pattern: HideAll, then make one panel
                // visible, so exactly one panel shows at a time.
                HideAll();
                lay_invest.setVisibility(View.VISIBLE);

                lay_invest.startAnimation(right_to_left);

                // Packages are fetched again each time the panel opens, so the list and the
                // "Activated" marker reflect the server and the cached pack at that moment.
                LoadInvest();
            }
        });

        btn_invest_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ShowHome();
            }
        });

        btn_withdraw.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // sp_withdraw is assigned further down in onCreate. This click can only run after
                // onCreate returns, so the spinner is bound by the time performClick opens its
                // dropdown.
                HideAll();
                lay_withdraw.setVisibility(View.VISIBLE);
                lay_withdraw.startAnimation(top_to_bottom);

                sp_withdraw.performClick();

            }
        });

        btn_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Dashboard.this, WorkActivity.class));
            }
        });

        btn_lottery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Toast.makeText(Dashboard.this, "Coming Soon!!!", Toast.LENGTH_SHORT).show();
            }
        });

        btn_diposit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Prefills the name from the cache, which stays empty until GetUser has stored
                // one.
                et_name.setText(sp.getString("name", ""));
                HideAll();
                lay_deposit.setVisibility(View.VISIBLE);

                lay_deposit.startAnimation(top_to_bottom);

                // The receiving numbers and their copy buttons are reloaded every time the deposit
                // panel opens.
                loadPaymentNumbers();


                // Moves focus to the amount field and asks for the soft keyboard so the user can
                // start typing at once.
                showKeyboard(et_amount);



            }
        });

        btn_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                HideAll();
                lay_condition.setVisibility(View.VISIBLE);

                lay_condition.startAnimation(top_to_bottom);

                // The terms come from a string resource and are set again on each open before the
                // text animation starts.
                tv_terms.setText(getString(R.string.terms_text));
                tv_terms.startAnimation(bottom_to_top);
            }
        });

        btn_con_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ShowHome();
            }
        });


        // Tapping the bare background closes the soft keyboard; hideKeyboard does nothing when no
        // view has focus.
        findViewById(R.id.main).setOnClickListener(v -> hideKeyboard());

        btn_bonus.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Toast.makeText(Dashboard.this, "No Bonus Found at this time", Toast.LENGTH_SHORT).show();
            }
        });

        btn_profile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HideAll();
                lay_info.setVisibility(View.VISIBLE);

                lay_info.startAnimation(top_to_bottom);
                tv_info.startAnimation(bottom_to_top);
            }
        });

        btn_info_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ShowHome();
            }
        });

        btn_logout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new AlertDialog.Builder(Dashboard.this)
                        .setTitle("Want to Log Out?")

                        .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // clear() removes every key, including token and firstlogin. The
                                // next CheckLogin therefore finds no token and sends the user to
                                // MainActivity.
                                editor.clear();
                                editor.apply();

                                Intent intent = new Intent(Dashboard.this, MainActivity.class);
                                startActivity(intent);
                                // The ad is requested after MainActivity has been started and
                                // before this screen finishes.
                                showInterstitialAd();
                                finish();
                            }
                        })

                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        })
                        .show();

            }
        });

        btn_dp_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ShowHome();
            }
        });


        ttv_balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The balance is fetched on tap. GetBalance shows the figure for 3 seconds and
                // then puts back the prompt text.
                GetBalance();

                // 3500 ms is half a second after GetBalance resets the label at 3000 ms, so the ad
                // comes after the balance text has reverted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitialAd();
                    }
                },3500);
            }
        });



        btn_dp_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run top to bottom. The first one that fails shows a toast, focuses its
                // field where there is one, and stops; the request is only sent when all of them
                // pass.
                if (et_name.length() <=0) {
                    Toast.makeText(Dashboard.this, "Enter Your Name", Toast.LENGTH_SHORT).show();
                    et_name.requestFocus();
                    showKeyboard(et_name);
                } else if (et_amount.length() <=0) {
                    Toast.makeText(Dashboard.this, "Enter Amount", Toast.LENGTH_SHORT).show();
                    et_amount.requestFocus();
                    showKeyboard(et_amount);
                } else if (et_payment_number.length() <= 0) {
                    Toast.makeText(Dashboard.this, "Enter Your Bkash/Nagad Number", Toast.LENGTH_SHORT).show();
                    et_payment_number.requestFocus();
                    showKeyboard(et_payment_number);
                }else if (et_trx_id.length() <= 0) {
                    Toast.makeText(Dashboard.this, "Please Enter Transaction Number", Toast.LENGTH_SHORT).show();
                    et_trx_id.requestFocus();
                    showKeyboard(et_trx_id);
                } else if (sp_payment_type.getSelectedItem().toString().equals("Payment By")) {
                    sp_payment_type.performClick();
                    Toast.makeText(Dashboard.this, "Please Select payment Method", Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(et_amount.getText().toString()) < 100) {
                    Toast.makeText(Dashboard.this, "Minimum Deposit 100 BDT", Toast.LENGTH_SHORT).show();

                } else {
                    sendDepositRequest(et_name.getText().toString(), et_amount.getText().toString(), sp_payment_type.getSelectedItem().toString(), et_payment_number.getText().toString(), et_trx_id.getText().toString());
                }

            }
        });


        // Fetches the same spinner again before an adapter is attached to it.
        sp_payment_type = findViewById(R.id.sp_payment_type);

        // Index 0 is a placeholder that the deposit check, the withdraw check and the withdraw
        // selection listener all reject.
        String[] item ={"Payment By","Bkash","Nagad"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.lay_spinner, item);
        adapter.setDropDownViewResource(R.layout.lay_spinner);
        sp_payment_type.setAdapter(adapter);

        sp_withdraw = findViewById(R.id.sp_withdraw);


        // The same adapter instance and item array back both spinners.
        sp_withdraw.setAdapter(adapter);



        btn_withdraw_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (ed_with_account_number.length()<=0) {
                    Toast.makeText(Dashboard.this, "Please Enter Account Number", Toast.LENGTH_SHORT).show();
                    showKeyboard(ed_with_account_number);
                    ed_with_account_number.requestFocus();
                } else if (ed_with_amount.length() <=0) {
                    Toast.makeText(Dashboard.this, "Please Enter Amount", Toast.LENGTH_SHORT).show();
                    showKeyboard(ed_with_amount);
                    ed_with_amount.requestFocus();
                } else if (sp_withdraw.getSelectedItem().toString().equals("Payment By")) {
                    Toast.makeText(Dashboard.this, "Please Select Payment Method", Toast.LENGTH_SHORT).show();
                    sp_withdraw.performClick();
                } else {
                    // The cached balance is the last value written by GetUser, GetBalance or
                    // UpdateBalance; nothing is fetched here.
                    int balance = sp.getInt("balance", 0);


                    // The amount field is parsed as an int. sendamount adds the charge, and that
                    // fee-inclusive total is what gets checked and deducted.
                    int amountval = Integer.parseInt(ed_with_amount.getText().toString());
                    // A charge of 10 is added to every withdrawal
                    int sendamount = amountval + 10;
                    // For example, entering 490 gives sendamount 500 and passes the minimum, while
                    // 489 gives 499 and is rejected. With a balance of 600, entering 595 gives 605
                    // and fails the balance check.
                    if (sendamount < 500) {
                        Toast.makeText(Dashboard.this, "Minimum Withdraw 500 BDT", Toast.LENGTH_SHORT).show();
                    } else if (sendamount>balance) {
                        Toast.makeText(Dashboard.this, "Not Enough Balance", Toast.LENGTH_SHORT).show();
                    } else {

                        // The confirmation dialog puts amountval and sendamount into its message.
                        // Only its positive button sends the request.
                        new AlertDialog.Builder(Dashboard.this)
                                .setTitle("\u09aa\u09cd\u09b0\u09a4\u09bf\u09ac\u09be\u09b0 \u0989\u09a4\u09cd\u09a4\u09cb\u09b2\u09a8\u09c7 \u09e7\u09e6 \u099f\u09be\u0995\u09be \u099a\u09be\u09b0\u09cd\u099c \u09aa\u09cd\u09b0\u09af\u09cb\u099c\u09cd\u09af!")
                                .setMessage(amountval+" \u099f\u09be\u0995\u09be \u0989\u09a4\u09cd\u09a4\u09cb\u09b2\u09a8 \u0995\u09b0\u09be\u09b0 \u099c\u09a8\u09cd\u09af \u09ae\u09cb\u099f " + sendamount + " \u099f\u09be\u0995\u09be \u0995\u09c7\u099f\u09c7 \u09a8\u09c7\u09df\u09be \u09b9\u09ac\u09c7\u0964 \u0986\u09aa\u09a8\u09bf \u0995\u09bf \u09b8\u09ae\u09cd\u09ae\u09a4 \u0986\u099b\u09c7\u09a8?")
                                .setPositiveButton("\u09b9\u09cd\u09af\u09be", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Passes sendamount, which includes the charge.
                                        // sendWithdrawRequest takes 10 back off for the amount it
                                        // posts and deducts the full sendamount from the cached
                                        // balance.
                                        sendWithdrawRequest(sendamount, sp_withdraw.getSelectedItem().toString(), ed_with_account_number.getText().toString());
                                    }
                                })
                                .setNegativeButton("\u09a8\u09be", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();


                    }
                }
            }
        });


        btn_withdraw_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowHome();
            }
        });



        // Contact Us
        Button btn_contact = findViewById(R.id.btn_contact);
        // Offers three contact choices in one dialog. Only the positive choice leaves the app, by
        // opening a link with ACTION_VIEW; the other two only show a toast.
        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(Dashboard.this)
                        .setTitle("Want to Contact with Us?")
                        .setPositiveButton("Whatsapp", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                String url = "https://wa.me/+15550100000";
                                // ACTION_VIEW with an https URI hands the link to whatever app the
                                // system resolves for it.
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);


                            }
                        })
                        .setNegativeButton("Telegram", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(Dashboard.this, "Coming Soon!", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setCancelable(true)
                        .setNeutralButton("Facebook", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Toast.makeText(Dashboard.this, "Coming Soon!", Toast.LENGTH_SHORT).show();

                            }
                        })
                        .show();
            }
        });


        // Placeholder button that only shows a toast.
        Button btn_recent = findViewById(R.id.btn_recent);
        btn_recent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(Dashboard.this, "We are working on this!", Toast.LENGTH_SHORT).show();
            }
        });


        sp_withdraw.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skip the initial selection fired when the adapter is set
                if (firstWithdrawSelection) {
                    firstWithdrawSelection = false;
                } else {
                    // Choosing a named method changes the account hint to match and focuses the
                    // account field. Choosing the placeholder opens the dropdown again and hides
                    // the keyboard.
                    if (sp_withdraw.getSelectedItem().toString().equals("Bkash")) {
                        ed_with_account_number.setHint("Enter Bkash Number");
                        showKeyboard(ed_with_account_number);
                        ed_with_account_number.requestFocus();
                    } else if (sp_withdraw.getSelectedItem().toString().equals("Nagad")) {
                        ed_with_account_number.setHint("Enter Nagad Number");
                        showKeyboard(ed_with_account_number);
                        ed_with_account_number.requestFocus();
                    } else {
                        sp_withdraw.performClick();
                        hideKeyboard();
                        Toast.makeText(Dashboard.this, "Please Select Payment Type", Toast.LENGTH_SHORT).show();
                    }
                }



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Returns to the home panel, replays its entry animations and tries to show an interstitial.
     * Every back button, the back key from a sub-panel, a successful withdraw and a successful
     * purchase all pass through here.
     */
    public void ShowHome() {

        HideAll();
        lay_content.setVisibility(View.VISIBLE);
        lay_content1.startAnimation(left_to_right);
        lay_content2.startAnimation(right_to_left);
        img_cover.startAnimation(top_to_bottom);

        showInterstitialAd();
    }

    /**
     * Loads the profile for the stored token, caches it in sp, works out the pack's ad limit and
     * days left, then fills the header and the profile panel. Without a token it returns quietly,
     * and the error listener is empty, so failures leave the header hidden.
     */
    public void GetUser() {

        String token = sp.getString("token", "");

        if (token.isEmpty()) {
            return;
        }

        // The token goes into the query string exactly as stored.
        String url = baseUrl + "public/get_user_by_token.php?token=" + token;

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                (JSONObject) null,
                response -> {
                    try {
                        String status = response.getString("status");

                        // Any status other than "success" is ignored and nothing on screen
                        // changes.
                        if (status.equals("success")) {

                            JSONObject user = response.getJSONObject("user");

                            editor.putString("id", user.getString("id"));
                            editor.putString("name", user.getString("name"));
                            editor.putString("mobile", user.getString("mobile"));
                            // balance and adlimit arrive as strings and are parsed into ints. A
                            // non-numeric value throws and jumps to the outer catch before apply()
                            // and before any UI update.
                            editor.putInt("balance", Integer.parseInt(user.getString("balance")));
                            editor.putString("pack", user.getString("pack"));
                            editor.putInt("adlimit", Integer.parseInt(user.getString("adlimit")));
                            editor.putString("is_active", user.getString("is_active"));
                            editor.putString("created_at", user.getString("created_at"));
                            editor.apply();

                            try {
                                String created_at = user.getString("created_at");

                                // The pattern has no zone, so created_at is read in the device's
                                // default time zone.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date createdDate = sdf.parse(created_at);

                                // Current date
                                Date currentDate = new Date();

                                // Packages are valid for 90 days from creation
                                long days90InMillis = TimeUnit.DAYS.toMillis(90);
                                Date validTillDate = new Date(createdDate.getTime() + days90InMillis);

                                // toDays truncates. For example, an account created 10.4 days ago
                                // has about 79.6 days left, which is shown as 79.
                                long diff = validTillDate.getTime() - currentDate.getTime();
                                daysleft = TimeUnit.MILLISECONDS.toDays(diff);

                                // An expired package gives a negative difference, and this clamps
                                // it to 0.
                                if (daysleft < 0) daysleft = 0;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Maps the pack name to a daily ad limit: Start gives 10, Silver 20,
                            // Gold 50 and Diamond 100, and any other name gives 0. It is stored
                            // under "limit", which is separate from the server's "adlimit" value.
                            int adLimit = 0;
                            if (user.getString("pack").equals("Start")){
                                adLimit = 10;
                            } else if (user.getString("pack").equals("Silver")) {
                                adLimit = 20;
                            } else if (user.getString("pack").equals("Gold")) {
                                adLimit = 50;
                            } else if (user.getString("pack").equals("Diamond")) {
                                adLimit = 100;
                            }
                            editor.putInt("limit", adLimit);
                            editor.apply();

                            ttv_name.setText(user.getString("name"));
                            ttv_name.setVisibility(View.VISIBLE);
                            ttv_balance.setVisibility(View.VISIBLE);

                            // "Ads Limit" shows the locally mapped limit, while "Remaining today"
                            // shows the server's adlimit field as received.
                            String htmlString = "<b>Name:</b> " + user.getString("name") +
                                    "<br/><b>Mobile:</b> " + user.getString("mobile") +
                                    "<br/><b>Package Name:</b> " + user.getString("pack") +
                                    "<br/><b>Ads Limit:</b> " + adLimit +
                                    "<br/><b>Remaining today :</b> " + user.getString("adlimit") +
                                    "<br/><b>Valid For :</b> " + daysleft + " Days"+
                                    "<br/><b>Started at:</b> " + user.getString("created_at")
                                    ;
                            tv_info.setText(Html.fromHtml(htmlString));
                            tv_info.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                            // Shown on every successful fetch, including the refresh that BuyPack
                            // triggers after a purchase.
                            Toast.makeText(this, "Welcome " + user.getString("name"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                }
        );

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Fetches the balance as a plain-text body, caches it, and shows it on the balance label for 3
     * seconds. Without a token it only shows a toast.
     */
    public void GetBalance()
    {
        String token = sp.getString("token", "");
        if (token.isEmpty()) {
            Toast.makeText(this, "Token is Missing, Please try again", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = baseUrl + "public/get_balance.php?token=" + token;

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body must be a bare integer. "250" is stored as 250 and shown as
                            // "250 BDT", while "250.5" or a JSON body shows a parse error and
                            // stores nothing.
                            editor.putInt("balance", Integer.parseInt(response));
                        } catch (NumberFormatException e) {
                            Toast.makeText(Dashboard.this, "Parsing error", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        editor.apply();
                        ttv_balance.setText(response + " BDT");

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ttv_balance.setText("Tap to Balance");
                            }
                        }, 3000);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Dashboard.this, "Network error", Toast.LENGTH_SHORT).show();
                    }
                });

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Posts a balance change (negative when spending) and caches the server's new balance.
     * newBalance is worked out from the cached value at call time and used only when the reply has
     * no "balance" field. For example, a cached 700 with amount -500 posts -500 and falls back to
     * 200.
     */
    public void UpdateBalance(int amount) {
        String token = sp.getString("token", "");
        int oldBalance = sp.getInt("balance", 0);
        int newBalance = amount+oldBalance;
        String url = baseUrl + "public/update_balance.php";

        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        // Any status other than "success" shows the server's message and leaves
                        // the cached balance unchanged.
                        if (json.getString("status").equals("success")) {
                            Toast.makeText(this, "Balance Updated", Toast.LENGTH_SHORT).show();
                            editor.putInt("balance", json.optInt("balance", newBalance));
                            editor.apply();
                        } else {
                            Toast.makeText(this, "Error: " + json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Parsing error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("amount", String.valueOf(amount));
                return params;
            }
        };



        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Hides all six panels, including the home panel lay_content. Every caller must make one panel
     * visible afterwards or the screen is left empty.
     */
    public void HideAll() {

        lay_content.setVisibility(View.GONE);
        lay_info.setVisibility(View.GONE);
        lay_condition.setVisibility(View.GONE);
        lay_withdraw.setVisibility(View.GONE);
        lay_deposit.setVisibility(View.GONE);
        lay_invest.setVisibility(View.GONE);


    }

    /**
     * Puts the text on the clipboard under the label "payment" and confirms with a toast.
     */
    private void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("payment", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "\u0995\u09aa\u09bf \u0995\u09b0\u09be \u09b9\u09df\u09c7\u099b\u09c7", Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts a deposit as form fields from getParams. user_id is the cached id, which is an empty
     * string if GetUser has not stored one yet.
     */
    private void sendDepositRequest(String name, String amount, String payment_type, String payment_number, String trx) {

        String url = baseUrl + "public/deposit_request.php";
        String id = sp.getString("id", "");

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Success needs the body to be exactly "success", with no trimming. On
                        // success the amount, number and transaction fields are cleared, and the
                        // name is kept for the next deposit.
                        if (response.equals("success")) {
                            Toast.makeText(Dashboard.this, response+"! Please Wait for the Confirmation", Toast.LENGTH_SHORT).show();
                            et_amount.setText("");
                            et_payment_number.setText("");
                            et_trx_id.setText("");
                        } else {
                            Toast.makeText(Dashboard.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Dashboard.this, "Network error", Toast.LENGTH_SHORT).show();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("user_id", id);
                params.put("amount", amount);
                params.put("payment_type", payment_type);
                params.put("payment_number", payment_number);
                params.put("trx", trx);
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Uses the focused view's window token, since the input manager needs a window to hide the
     * keyboard from.
     */
    public void hideKeyboard() {
        // Find the currently focused view, so we can hide associated keyboard
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Only asks for the keyboard when the view actually takes focus. SHOW_IMPLICIT is a request
     * the system may ignore.
     */
    public void showKeyboard(View v) {
        if (v.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Loads the receiving numbers shown on the deposit panel and binds the copy buttons to them.
     */
    private void loadPaymentNumbers() {
        String url = baseUrl + "public/get_payment_numbers.php?id=1";

        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        // Here status is a JSON boolean, unlike GetUser, which compares a
                        // "success" string.
                        if (json.getBoolean("status")) {
                            String bkash = json.getString("bkash");
                            String nagad = json.getString("nagad");
                            // The copy listeners are bound only after a successful load and
                            // capture the numbers from that reply. Until then the buttons have no
                            // listener.
                            btn_copy_bkash.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    copyText(bkash);
                                }
                            });
                            btn_copy_nagad.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    copyText(nagad);
                                }
                            });

                            // A method with an empty number has its whole row hidden, so only
                            // methods that have a number are offered.
                            if (bkash.length() <= 0) {
                                lay_bkash.setVisibility(View.GONE);
                            } else {
                                lay_bkash.setVisibility(View.VISIBLE);
                            }

                            if (nagad.length() <= 0) {
                                lay_nagad.setVisibility(View.GONE);
                            } else {
                                lay_nagad.setVisibility(View.VISIBLE);
                            }

                            tv_bkash.setText("\u09ac\u09bf\u0995\u09be\u09b6 \u09a8\u09be\u09ae\u09cd\u09ac\u09be\u09b0: " + bkash);
                            tv_nagad.setText("\u09a8\u0997\u09a6 \u09a8\u09be\u09ae\u09cd\u09ac\u09be\u09b0: " + nagad);

                        } else {
                            // On a false status the first label shows a status message and the
                            // second is cleared; on a network error it shows "Server error"
                            // instead.
                            tv_bkash.setText("\u09a1\u09be\u099f\u09be \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf");
                            tv_nagad.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    tv_bkash.setText("Server error");
                    tv_nagad.setText("");
                });

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }


    /**
     * Posts a withdraw request. amount includes the 10 charge, and curr_balance is the cached
     * balance captured when the call is made, not when the request is sent.
     */
    public void sendWithdrawRequest(int amount, String paymentType, String paymentNumber) {

        String url = baseUrl + "public/withdraw_request.php";

        // get local balance from SharedPreferences
        String curr_balance = String.valueOf(sp.getInt("balance", 0)) ;

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getBoolean("status")) {
                            Toast.makeText(this, "Withdraw request sent", Toast.LENGTH_SHORT).show();
                            // Deducts the full fee-inclusive amount: a request posted with
                            // amount=500 deducts 510 from the balance through UpdateBalance.
                            UpdateBalance(-amount);
                            ShowHome();
                            ed_with_account_number.setText("");
                            ed_with_amount.setText("");
                        } else {
                            Toast.makeText(this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Response parse error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    // When the server answered with an HTTP error, its status code is shown;
                    // otherwise the error's own string is shown.
                    if (error.networkResponse != null) {
                        Toast.makeText(this, "Error code: " + error.networkResponse.statusCode, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "Network error: " + error.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String,String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("user_id", sp.getString("id",""));
                params.put("name", sp.getString("name", ""));
                // The 10 charge is not part of the requested amount
                params.put("amount", String.valueOf(amount-10));
                params.put("current_balance", curr_balance);
                params.put("payment_type", paymentType);
                params.put("payment_number", paymentNumber);
                return params;
            }
        };

        // Allows 10 seconds per attempt with Volley's default retry count and backoff, so a retry
        // sends the same POST again.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000, // timeout ms
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }


    /**
     * Checks that the stored token is still accepted. "firstlogin" set to "yes" is a one-shot
     * flag: the first time, it is switched to "no" and the server check is skipped.
     */
    public void CheckLogin() {

        String firstlogin = sp.getString("firstlogin", "no");
        if (firstlogin.equals("yes")) {
            editor.putString("firstlogin", "no");
            editor.apply();
            return;
        }


        String token = sp.getString("token", "");

        // With no token the session is wiped and the user is sent to MainActivity right away,
        // without any network call.
        if (token.isEmpty()) {
            editor.clear();
            editor.apply();
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        String url = baseUrl + "public/check_login.php?token=" + token;

        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                response -> {
                    // Only the exact trimmed body "Not Found" logs the user out. Any other body
                    // counts as a valid login, and a network error only shows a toast.
                    if (response.trim().equals("Not Found")) {
                        editor.clear();
                        editor.apply();
                        startActivity(new Intent(this, MainActivity.class));
                        Toast.makeText(this, "Please Login Again", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                },
                error -> {
                    Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }
        );

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public void onBackPressed() {
        // From a sub-panel, back returns home through ShowHome. On the home panel a second press
        // within 1.5 seconds is needed to leave.
        if (lay_content.getVisibility() == View.VISIBLE) {
            if (firstBackPress) {
                firstBackPress = false;
                Toast.makeText(this, "Press Back Again to Exit", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        firstBackPress = true;
                    }
                }, 1500);
            } else {
                // Lets the ad SDK handle the back press first, then runs the default back handling
                // and finishes the screen.
                StartAppAd.onBackPressed(this   );
                super.onBackPressed();
                finish();

            }

        } else {
            ShowHome();
        }
    }

    /**
     * Fetches the package list and attaches a new PackageAdapter when it is not empty. A false
     * status does nothing, and an empty list shows a toast.
     */
    public void LoadInvest() {

        // The field is replaced before the request goes out, so the adapter already attached reads
        // the new, still empty list until the reply arrives.
        packageList =  new ArrayList<>();

        String url = baseUrl + "public/get_packages.php";

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                (JSONObject) null,
                response -> {
                    try {
                        boolean status = response.getBoolean("status");

                        if (status) {
                            JSONArray packages = response.getJSONArray("packages");

                            // Each package's fields are kept as strings; BuyPack and the row
                            // buttons parse them later as needed.
                            for (int i = 0; i < packages.length(); i++) {
                                JSONObject pkg = packages.getJSONObject(i);

                                String id = pkg.getString("id");
                                String name = pkg.getString("package_name");
                                String price = pkg.getString("price");
                                String limit = pkg.getString("ads_limit");
                                String days = pkg.getString("duration_days");

                                packageInfo = new HashMap<>();
                                packageInfo.put("id", id);
                                packageInfo.put("name", name);
                                packageInfo.put("price", price);
                                packageInfo.put("limit", limit);
                                packageInfo.put("days", days);

                                packageList.add(packageInfo);
                                Log.d("PACKAGE", name + " | " + price + " | " + limit);
                            }

                             if (!packageList.isEmpty()) { PackageAdapter adapter = new PackageAdapter();


                            invest_list.setAdapter(adapter);
                        }else
                            {
                            Toast.makeText(this, "No Package Found!", Toast.LENGTH_SHORT).show();
                        }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show();
                }
        );

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Reads the outer packageList on every call, so it always shows whatever list the field holds;
     * the item id is simply the row position.
     */
    public class PackageAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return packageList.size();
        }

        @Override
        public Object getItem(int i)
        {
            return packageList.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // The holder keeps each row's views on the row's tag, so recycled rows skip the
            // findViewById lookups.
            class ViewHolder {
                TextView name, price, limit, days;
                TextView btn_buy;
            }

            ViewHolder holder;

            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.row_packages, viewGroup, false);

                holder = new ViewHolder();
                holder.name = view.findViewById(R.id.tv_package_name);
                holder.price = view.findViewById(R.id.tv_price);
                holder.limit = view.findViewById(R.id.tv_ads_limit);
                holder.days = view.findViewById(R.id.tv_days);
                holder.btn_buy = view.findViewById(R.id.btn_buy);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Get item
            HashMap<String, String> package_info = packageList.get(i);

            String name = package_info.get("name");
            String price = package_info.get("price");
            String id = package_info.get("id");
            String limit = package_info.get("limit");
            String days = package_info.get("days");

            holder.name.setText(name);

            // The name colour depends on the package name, ignoring case; unknown names are drawn
            // in black.
            if (name.equalsIgnoreCase("start")) {
                holder.name.setTextColor(Color.parseColor("#7E57C2"));
            } else if (name.equalsIgnoreCase("silver")) {
                holder.name.setTextColor(Color.parseColor("#BFC1C2"));
            }
            else if (name.equalsIgnoreCase("gold")){
                holder.name.setTextColor(Color.parseColor("#FFD700"));
            }

            else if (name.equalsIgnoreCase("diamond")){
                holder.name.setTextColor(Color.parseColor("#1DE9B6"));
            }else
            {
                holder.name.setTextColor(Color.BLACK);
            }
            holder.price.setText("\u09f3 " + price);
            holder.limit.setText("Ads: " + limit + "/day");
            holder.days.setText(days + " Days");

            // Buy button click
            holder.btn_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // GetBalance only queues a request. The balance read two lines below is
                    // whatever was cached before this tap.
                    GetBalance();
                    // The price string is parsed to an int. A missing price throws a
                    // NullPointerException from requireNonNull.
                    int packPrice = Integer.parseInt(Objects.requireNonNull(package_info.get("price")));
                    int balance = sp.getInt("balance", 0);

                    // A stored pack of "no", or none at all, means no current package. Both
                    // branches confirm in a non-cancelable dialog and then run the same balance
                    // check; they differ only in the message.
                    if (sp.getString("pack", "no").trim().equals("no")) {
                        new AlertDialog.Builder(Dashboard.this)
                                .setMessage("Want to Buy this Pack for BDT " + price + " ?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // For example, with price 500 and a cached balance of 450
                                        // the purchase is skipped and the deposit panel opens with
                                        // fresh payment numbers.
                                        if (packPrice <= balance) {
                                            BuyPack(package_info.get("name"), package_info.get("limit"), packPrice);
                                        } else {
                                            Toast.makeText(Dashboard.this, "Not Enough Balance", Toast.LENGTH_SHORT).show();
                                            HideAll();
                                            lay_deposit.setVisibility(View.VISIBLE);
                                            lay_deposit.startAnimation(left_to_right);
                                            loadPaymentNumbers();
                                        }
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    } else {
                        new AlertDialog.Builder(Dashboard.this)
                                .setMessage("\u0986\u0997\u09c7\u09b0 \u09aa\u09cd\u09af\u09be\u0995\u09c7\u099c \u09ac\u09be\u09a6 \u09a6\u09bf\u09a4\u09c7 \u099a\u09be\u09a8? \u0986\u0997\u09c7\u09b0 \u09aa\u09cd\u09af\u09be\u0995\u09c7\u099c\u09c7\u09b0 \u09ae\u09c2\u09b2\u09cd\u09af \u0985\u09ab\u09c7\u09b0\u09a4\u09af\u09cb\u0997\u09cd\u09af!!")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (packPrice <= balance) {
                                            BuyPack(package_info.get("name"), package_info.get("limit"), packPrice);
                                        } else {
                                            Toast.makeText(Dashboard.this, "Not Enough Balance", Toast.LENGTH_SHORT).show();
                                            HideAll();
                                            lay_deposit.setVisibility(View.VISIBLE);
                                            lay_deposit.startAnimation(left_to_right);
                                            loadPaymentNumbers();
                                        }
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }

                }
            });


            String activePack = sp.getString("pack", "");     // Active Pack
            String packName = package_info.get("name");       // This row's package name

            // The row matching the active pack, ignoring case, gets a disabled "Activated" button.
            // The else branch resets the text, colour and enabled state, since recycled rows would
            // otherwise keep them from an earlier row.
            if (packName != null && packName.equalsIgnoreCase(activePack)) {
                holder.btn_buy.setText("Activated");
                holder.btn_buy.setTextColor(Color.GREEN);
                holder.btn_buy.setEnabled(false);
            } else {
                holder.btn_buy.setText("BUY PACKAGE");
                holder.btn_buy.setTextColor(Color.WHITE);
                holder.btn_buy.setEnabled(true);
            }



            // Card animation
            view.startAnimation(left_to_right);

            return view;
        }

    }


    /**
     * Posts the pack name and ad limit with the token. price is not posted; it is only used to
     * deduct the cost locally after a successful reply.
     */
    public void BuyPack(final String selectedPack, final String limit, int price) {

        String url = baseUrl + "public/buy_pack.php";

        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                response -> {
                    String res = response.trim();

                    // The reply is trimmed and compared ignoring case. Only "Success" triggers the
                    // follow-up steps, and other replies map to specific toasts.
                    if (res.equalsIgnoreCase("Success")) {
                        Toast.makeText(Dashboard.this, "Package activated successfully", Toast.LENGTH_SHORT).show();
                        // UpdateBalance and GetUser are sent together and both write "balance", so
                        // the cached value ends as whichever reply arrives last.
                        UpdateBalance(-price);
                        GetUser();
                        ShowHome();
                    } else if (res.equalsIgnoreCase("Not Found")) {
                        Toast.makeText(Dashboard.this, "User not found", Toast.LENGTH_SHORT).show();
                    } else if (res.equalsIgnoreCase("Missing")) {
                        Toast.makeText(Dashboard.this, "Missing data", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Dashboard.this, "Failed: " + res, Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    Toast.makeText(Dashboard.this, "Network error", Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", sp.getString("token", ""));
                params.put("pack", selectedPack);
                params.put("limit", limit);
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Each call creates a new ad object and starts loading it in automatic mode. The listener only
     * logs whether the load worked.
     */
    private void loadInterstitialAd() {
        interstitialAd = new StartAppAd(this);
        interstitialAd.loadAd(StartAppAd.AdMode.AUTOMATIC,
                new com.startapp.sdk.adsbase.adlisteners.AdEventListener() {
                    @Override
                    public void onReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                        Log.d("STARTAPP", "Interstitial Loaded");
                    }

                    @Override
                    public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                        Log.d("STARTAPP", "Interstitial Failed");
                    }
                });
    }

    /**
     * Whether or not an ad was shown, a new load is started. When the ad is not ready, the object
     * still loading is replaced with a new one.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
            interstitialAd = null; // Show only once; load again
            loadInterstitialAd();
        } else {
            Log.d("STARTAPP", "Interstitial not ready");
            loadInterstitialAd();
        }
    }

    /**
     * The marquee stays hidden until a successful reply with non-empty text arrives; request
     * errors are only logged.
     */
    private void getScrollText() {

        marqueeText.setVisibility(View.GONE);
        String url = baseUrl+"public/get_scroll_text.php";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);

                        if (json.getBoolean("status")) {
                            JSONObject data = json.getJSONObject("data");
                            String text = data.getString("text");
                            int speed = data.getInt("speed");

                            // Show the marquee text
                            if (text.length() > 0) {
                                // The leading spaces push the start of the text away from the
                                // view's edge when scrolling begins. speed is passed to
                                // MarqueeTextView as received.
                                marqueeText.setText("                                          " + text);
                                marqueeText.setSpeed(speed);
                                marqueeText.startMarquee();
                                marqueeText.setVisibility(View.VISIBLE);
                            }else
                            {
                                marqueeText.setVisibility(View.GONE);
                            }

                        } else {
                            marqueeText.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> Log.e("VOLLEY_GET", error.toString())
        );

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * The caller must make sure coverList is not empty. Each run shows one cover and posts itself
     * again after that cover's duration, so it keeps going until onDestroy clears the handler.
     */
    private void showNextCover() {
        CoverModel cover = coverList.get(currentIndex);

        // Load image
        com.bumptech.glide.Glide.with(this)
                .load(cover.link)
                .into(img_cover);

        // duration is in seconds, so 5 becomes a 5000 ms delay. A duration of 0 posts the next
        // step with no delay.
        int delay = cover.duration * 1000;

        // The index wraps around: with three covers the order is 0, 1, 2, 0, and so on.
        currentIndex++;
        if (currentIndex >= coverList.size()) {
            currentIndex = 0; // loop
        }

        // Next cover after duration
        handler.postDelayed(this::showNextCover, delay);
    }

    /**
     * Fetches the covers, rebuilds coverList and starts the slider. A parse error part way through
     * leaves the entries added so far and does not start the slider.
     */
    public void loadCoverList() {
        String url = baseUrl+"public/get_covers.php";

        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray covers = obj.getJSONArray("covers");

                        // Cleared before refilling, so a repeat load replaces the old list rather
                        // than adding to it.
                        coverList.clear();

                        for (int i = 0; i < covers.length(); i++)
                        {
                            JSONObject c = covers.getJSONObject(i);
                            coverList.add(new CoverModel(
                                    c.getString("id"),
                                    c.getString("title"),
                                    c.getString("link"),
                                    c.getInt("duration")
                            ));
                        }

                        // Start slider
                        if (!coverList.isEmpty()) showNextCover();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show()
        );

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    protected void onDestroy() {
        // stop the cover slider with the screen
        handler.removeCallbacksAndMessages(null);
        // Only callbacks posted to the shared handler are removed; runnables posted through
        // separate new Handler() instances still run when their time comes.
        super.onDestroy();
    }

}
