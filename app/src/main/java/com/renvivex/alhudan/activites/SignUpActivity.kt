/*
 * Collects a new account's first and last name, e-mail, phone and password, checks that none is
 * blank, and posts them with the device's Firebase instance token to the register call of
 * ApiCreater's connection. While the request runs, the progress bar shows and the sign-up button
 * stays disabled, and both callbacks undo that before reporting. An accepted registration and the
 * sign-in link both open LogInActivity in a fresh task. Refusals appear as toasts, with the
 * duplicate-e-mail message swapped for a localized string.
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
import com.renvivex.alhudan.responses.RegisterationResponse
import com.renvivex.alhudan.rest.ApiCreater
import com.google.firebase.iid.FirebaseInstanceId

import kotlinx.android.synthetic.main.activity_sign_up.*

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        Log.e("ttttt", "------------------------")
        btn_sign_up.setOnClickListener {
            // Each value is trimmed, so input of only spaces counts as empty, and leading or
            // trailing spaces never reach the server.
            val first_name = et_first_name.text.toString().trim()
            val last_name = et_last_name.text.toString().trim()
            val email = et_email.text.toString().trim()
            val phone = et_phone.text.toString().trim()
            val password = et_password.text.toString().trim()
            // The layouts map as til_1 first name, til_5 last name, til_4 phone, til_2 e-mail and
            // til_3 password, so this line clears the message of a field filled in since the
            // previous tap.
            listOf(til_1, til_2, til_3, til_4, til_5).forEach { it.error = null }
            if (first_name.isNotEmpty()
                && last_name.isNotEmpty()
                && email.isNotEmpty()
                && phone.isNotEmpty()
                && password.isNotEmpty()) {

                val TOKEN = getTOKEN()
                signUp(first_name, last_name, phone, email, password,TOKEN)
            } else {
                // Each empty field gets its own error, so several can show at once; errors of an
                // earlier tap were cleared above.
                if (first_name.isEmpty()) {
                    til_1.error = resources.getString(R.string.write_your_name)
                }
                if (last_name.isEmpty()) {
                    til_5.error = resources.getString(R.string.write_your_name)
                }
                if (phone.isEmpty()) {
                    til_4.error = resources.getString(R.string.write_your_name)
                }
                if (email.isEmpty()) {
                    til_2.error = resources.getString(R.string.write_your_email)
                }
                if (password.isEmpty()) {
                    til_3.error = resources.getString(R.string.write_your_password)
                }

            }
        }

        sign_in.setOnClickListener {
            goToSignIn()
        }

    }

    private fun getTOKEN(): String {
        val instanceIdResult = FirebaseInstanceId.getInstance()
        // A token not generated yet goes as an empty string, not the text "null"; a later log-in
        // sends the real one.
        return instanceIdResult.token ?: ""
    }

    private fun goToSignIn() {
        val intent = Intent(this, LogInActivity::class.java)
        // NEW_TASK with CLEAR_TASK finishes every activity of the current task before
        // LogInActivity starts, so Back from the log-in screen does not return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    /**
     * The parameters arrive as first name, last name, phone, e-mail, password, token, but the
     * register call below receives the e-mail before the phone, so a change to either order must
     * keep the parts matched.
     */
    private fun signUp(first_name: String, last_name: String, phone: String, email: String, password: String,firebase_token:String) {
        // Disabling the button until a callback fires keeps a second tap from sending a duplicate
        // registration, and every path through both callbacks re-enables it.
        progressBar.visibility = View.VISIBLE
        btn_sign_up.isEnabled = false
        ApiCreater.getConnection().register(
            RequestBody.create(MediaType.parse("multipart/form-data"), first_name),
            RequestBody.create(MediaType.parse("multipart/form-data"), last_name),
            RequestBody.create(MediaType.parse("multipart/form-data"), email),
            RequestBody.create(MediaType.parse("multipart/form-data"), phone),
            RequestBody.create(MediaType.parse("multipart/form-data"), password),
            RequestBody.create(MediaType.parse("multipart/form-data"), firebase_token)
        )
            .enqueue(object  : Callback<RegisterationResponse>{
                // Runs when no HTTP response arrives at all, for example with no network or on a
                // timeout, while a server error status goes to onResponse instead.
                override fun onFailure(call: Call<RegisterationResponse>, t: Throwable) {
                    progressBar.visibility = View.INVISIBLE
                    btn_sign_up.isEnabled = true
                    Toast.makeText(applicationContext,resources.getString(R.string.network_error),Toast.LENGTH_SHORT).show()
                }

                // Retrofit delivers this callback on the main thread on Android, which is why the
                // views are touched directly here.
                override fun onResponse(call: Call<RegisterationResponse>, response: Response<RegisterationResponse>) {
                    progressBar.visibility = View.INVISIBLE
                    btn_sign_up.isEnabled = true
                    // A non-2xx response hides the progress bar, re-enables the button and says
                    // so, as the log-in screen does.
                    if (response.isSuccessful){
                        val message = response.body()!!.message
                        // The code treats error 0 as success, and any other value as a refusal
                        // whose reason is in message.
                        if (response.body()!!.error ==0) {
                            val user = response.body()!!.data[0]
                            Toast.makeText(applicationContext, resources.getString(R.string.created), Toast.LENGTH_SHORT)
                                .show()
                            // Starting from applicationContext needs the NEW_TASK flag, and
                            // CLEAR_TASK also removes this screen from the back stack.
                            val intent = Intent(applicationContext,LogInActivity::class.java)
                            intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            startActivity(intent)
                        } else {
                            // the server reports an already registered e-mail with this exact message
                            if (message == "email is exist"){
                                Toast.makeText(applicationContext,resources.getString(R.string.email_is_exist),Toast.LENGTH_SHORT).show()

                            }else{
                                // Any other refusal shows the server's own text unchanged.
                                Toast.makeText(applicationContext,message,Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else {
                        Toast.makeText(applicationContext, "error", Toast.LENGTH_SHORT).show()
                    }
                }

            })
    }

    /**
     * Writes the profile to the private "user" preferences file, the same file and "id" key
     * ChatAdapter reads to tell the user's own messages apart.
     */
    private fun saveDataToSP(
        id: Int,
        first_name: String,
        last_name: String,
        phone: String,
        email: String,
        password: String,
        type: String,
        firebaseToken:String

    ) {
        val sharedPreferences = applicationContext
            .getSharedPreferences("user", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putInt("id", id)
        editor.putString("last_name", last_name)
        editor.putString("first_name",first_name)
        editor.putString("email", email)
        editor.putString("phone", phone)
        editor.putString("type", type)
        editor.putString("password", password)
        editor.putString("firebaseToken",firebaseToken)


        // apply() queues the disk write and returns at once, while the new values are readable
        // from memory right away.
        editor.apply()


    }
}
