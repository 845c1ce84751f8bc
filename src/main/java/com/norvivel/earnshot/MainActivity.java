/*
 * Login screen. onCreate first looks in the "MyApp" preferences for a saved token. If one is
 * there, it opens Dashboard and closes without showing a layout. Otherwise it shows the form,
 * whose button checks both fields and then calls Login. Login posts the pair through the shared
 * Volley queue. On a success answer it stores the token and a firstlogin flag, then hands over to
 * Dashboard, so the next launch takes the early path.
 */
package com.norvivel.earnshot;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    EditText et_mobile, et_password;
    Button btn_login;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    String baseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tests open this same file by name, so renaming it here also breaks them.
        sp = getSharedPreferences("MyApp", MODE_PRIVATE);
        editor = sp.edit();

        baseUrl = getResources().getString(R.string.baseUrl);

        // This runs before setContentView, so a signed-in launch never inflates the form. The
        // return matters because finish() only schedules the close. Without it, onCreate would go
        // on to wire views that were never inflated, and findViewById would give null.
        if (!sp.getString("token", "").isEmpty()) {
            startActivity(new Intent(MainActivity.this, Dashboard.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        et_mobile = findViewById(R.id.et_mobile);
        et_password = findViewById(R.id.et_password);
        btn_login = findViewById(R.id.btn_login);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, in this order, so a blank mobile field is reported
                // even when the password is also blank. Spaces alone count as filled.
                if (et_mobile.length() <= 0) {
                    Toast.makeText(MainActivity.this, "Enter Mobile Number", Toast.LENGTH_SHORT).show();
                    et_mobile.requestFocus();
                } else if (et_password.length() <= 0) {
                    Toast.makeText(MainActivity.this, "Enter Password", Toast.LENGTH_SHORT).show();
                    et_password.requestFocus();
                } else {
                    Login(et_mobile.getText().toString(), et_password.getText().toString());
                }
            }
        });
    }

    public void Login(String mobile, String password) {
        // The path is appended directly, so the baseUrl resource must end with a slash.
        String url = baseUrl + "public/login.php";

        // The error callback covers connection failures and also non-2xx HTTP answers, which
        // Volley reports as errors rather than responses.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        // A body that is not a JSON object, or that lacks the status, token or
                        // message key the chosen branch reads, throws here and ends as "Parsing
                        // error".
                        JSONObject json = new JSONObject(response);
                        if (json.getString("status").equals("success")) {
                            editor.putString("token", json.getString("token"));
                            editor.putString("firstlogin", "yes");
                            // apply() writes in the background but updates the in-memory
                            // preferences at once, so the Dashboard started next already sees the
                            // token. DashboardTest shows that firstlogin "yes" makes Dashboard
                            // skip its session check once.
                            editor.apply();
                            startActivity(new Intent(MainActivity.this, Dashboard.class));
                            finish();
                        } else {
                            Toast.makeText(MainActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, "Parsing error", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> Toast.makeText(MainActivity.this, "Network error", Toast.LENGTH_SHORT).show()
        ) {
            // Volley calls this to build the form-encoded POST body with the mobile and password
            // keys.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("password", password);
                return params;
            }
        };

        // The queue delivers both callbacks on the main thread, which is why the tests must idle
        // the main looper before they can see the result.
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }
}
