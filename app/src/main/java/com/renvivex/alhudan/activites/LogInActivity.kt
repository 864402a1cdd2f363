/*
 * Runs the sign-in screen. A tap checks both fields, reads the cached Firebase token and posts
 * email, password and token through the Retrofit `login` call. When the body reports `error == 0`,
 * the first user record is saved to the private "user" preferences and `MainActivity` opens in a
 * fresh task. `onStart` reads the same preferences and skips the form whenever an email is already
 * stored. `MainActivity` reads that store and clears it on logout, which is what brings the user
 * back here.
 */
package com.renvivex.alhudan.activites

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.renvivex.alhudan.R
import com.renvivex.alhudan.responses.LogInResponse
import com.renvivex.alhudan.rest.ApiCreater
import com.google.firebase.iid.FirebaseInstanceId

import kotlinx.android.synthetic.main.activity_log_in.*

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LogInActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_in)

        btn_log_in.setOnClickListener {

            var email = et_email.text.toString().trim()
            var password = et_password.text.toString().trim()
            // Both field errors are reset on every tap, so a message from an earlier attempt
            // disappears once that field is filled.
            til_2.error = null
            til_3.error = null

            // The checks run on trimmed text, so a field holding only spaces, such as "   ",
            // counts as empty and gets an error instead of being sent.
            if (email.isNotEmpty() && password.isNotEmpty())
            {
                // The token can be an empty string if Firebase has not issued one yet; the login
                // request still goes out with that empty part.
                var token = getTOKEN()
                logIn(email, password,  token)
            }
            else
            {
                if (email.isEmpty())
                    til_2.error = resources.getString(R.string.write_your_email)

                if (password.isEmpty())
                    til_3.error = resources.getString(R.string.write_your_password)
            }
        }

        sign_up.setOnClickListener {
            goToSignUp()
        }

    }

    private fun goToSignUp() {
        var intent = Intent(applicationContext, SignUpActivity::class.java)
        // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back on the sign-up screen
        // does not return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun logIn(email : String, password : String, fireBase : String)
    {

        // The button stays disabled while the request is in flight so repeated taps cannot send
        // duplicate logins; both callbacks enable it again.
        progressBar.visibility = View.VISIBLE
        btn_log_in.isEnabled = false

        Log.e("test", "email $email fire $fireBase")

        // Each value is wrapped as a `multipart/form-data` RequestBody part, and `enqueue` runs
        // the call asynchronously with the result delivered to one of the callbacks below.
        ApiCreater.getConnection().login(RequestBody.create(MediaType.parse("multipart/form-data"), email),
            RequestBody.create(MediaType.parse("multipart/form-data"), password), RequestBody.create(MediaType.parse("multipart/form-data"), fireBase)  ).enqueue(object : Callback<LogInResponse>{
            override fun onFailure(call: Call<LogInResponse>, t: Throwable) {
                Toast.makeText(applicationContext, resources.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                Log.e("eeeeeeeeeee", t.message)

                btn_log_in.isEnabled = true
                progressBar.visibility = View.INVISIBLE
            }

            override fun onResponse(call: Call<LogInResponse>, response: Response<LogInResponse>) {
                if (response.isSuccessful)
                {
                    // The request succeeded only when the body's `error` field is 0, and then only
                    // element 0 of `data` is read; any other value shows the `email_not` message.
                    if (response.body()!!.error == 0)
                    {
                        // The password saved is the trimmed one typed here, not a value from the
                        // response.
                        saveDataToSP(response.body()!!.data.get(0).id, response.body()!!.data.get(0).first_name,
                            response.body()!!.data.get(0).last_name, response.body()!!.data.get(0).phone, response.body()!!.data.get(0).email,
                            response.body()!!.data.get(0).type, response.body()!!.data.get(0).firebaseToken, password)

                        Toast.makeText(applicationContext, resources.getString(R.string.loged), Toast.LENGTH_SHORT).show()
                        var intent = Intent(applicationContext, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }
                    else
                    {
                        Toast.makeText(applicationContext, resources.getString(R.string.email_not), Toast.LENGTH_SHORT).show()
                    }
                }
                else
                {
                    // This branch handles a non-2xx HTTP status; the body is not read at all.
                    Toast.makeText(applicationContext, "error", Toast.LENGTH_SHORT).show()
                    Log.e("eeeeeeeeeee", response.message())
                }

                // Runs after both body branches, including after `MainActivity` has been started.
                btn_log_in.isEnabled = true
                progressBar.visibility = View.INVISIBLE
            }
        })
    }

    /**
     * Writes under the same "user" file and keys that `onStart` and `MainActivity` read back;
     * `apply` updates memory at once and writes to disk in the background.
     */
    private fun saveDataToSP(id : Int, first_name : String, last_name : String, phone : String, email : String, type : String, fire : String, password : String)
    {
        var editor = applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
        editor.putInt("id", id)
        editor.putString("last_name", last_name)
        editor.putString("first_name", first_name)
        editor.putString("email", email)
        editor.putString("phone", phone)
        editor.putString("password", password)
        editor.putString("type", type)
        editor.putString("firebaseToken", fire)

        editor.apply()
    }

    /**
     * Reads the token synchronously from the Firebase instance and maps a null token to "".
     */
    private fun getTOKEN(): String {

        var instance = FirebaseInstanceId.getInstance()

        return instance.token ?: ""
    }

    /**
     * Runs on every start, not only the first, so whenever a non-empty email is stored the screen
     * forwards straight to `MainActivity` and clears the task.
     */
    override fun onStart() {
        super.onStart()
        val sh = applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE)
        var email = sh.getString("email", "")!!

        if (email.isNotEmpty()) {
            Log.e("data", email)
            var intent = Intent(applicationContext, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

}
