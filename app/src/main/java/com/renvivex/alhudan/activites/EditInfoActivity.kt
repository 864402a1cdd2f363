/*
 * Lets the signed-in user edit their profile. The form is prefilled from the "user"
 * SharedPreferences. A new photo can be picked after a storage-permission check, and saving sends
 * a multipart update request. Picking runs from isStoragePermissionGranted or
 * onRequestPermissionsResult into gotoImage, whose result arrives in onActivityResult and is kept
 * in uri. editUserData reads uri to attach the image; on a successful reply it writes the returned
 * profile back to the same preferences that setDataToUI reads, then opens MainActivity.
 */
package com.renvivex.alhudan.activites

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.renvivex.alhudan.R
import com.renvivex.alhudan.responses.UpdateResponse
import com.renvivex.alhudan.rest.ApiCreater
import com.squareup.picasso.Picasso

import java.io.File

import kotlinx.android.synthetic.main.activity_edit_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditInfoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_info)
        setDataToUI()
        img.setOnClickListener {
            isStoragePermissionGranted()
        }
        btn_save.setOnClickListener {
            val email = et_email.text.toString()
            val fName = et_first_name.text.toString()
            val lName = et_last_name.text.toString()
            val phone = et_phone.text.toString()
            val pass = et_password.text.toString()

            // The request is sent only when all five fields are non-empty. The checks below then
            // mark each empty field on its own layout, so a form with two blanks shows two errors
            // and sends nothing.
            if (email.isNotEmpty() &&
                fName.isNotEmpty() && lName.isNotEmpty()
                && pass.isNotEmpty() && phone.isNotEmpty()
            ) {
                // Disabled to block repeated taps while a request is in flight; it is turned back
                // on only in onResponse or onFailure.
                btn_save.isEnabled = false
                editUserData(fName, lName, phone, email, pass)
            }
            if (fName.isEmpty()) {
                til_1.error = "لا ينبغي ان يكون فارغـا"
            }
            if (lName.isEmpty()) {
                til_5.error = "لا ينبغي ان يكون فارغـا"
            }
            if (phone.isEmpty()) {
                til_4.error = "لا ينبغي ان يكون فارغـا"
            }
            if (pass.isEmpty()) {
                til_3.error = "لا ينبغي ان يكون فارغـا"
            }
            if (email.isEmpty()) {
                til_2.error = "لا ينبغي ان يكون فارغـا"
            }
        }
    }

    /**
     * Holds the image chosen in onActivityResult. While it is null, editUserData sends the request
     * with no image part.
     */
    var uri: Uri? = null
    private fun editUserData(
        fName: String,
        lName: String,
        phone: String,
        email: String,
        password: String
    ) {
        progressBar.visibility = View.VISIBLE
        var imageFile: MultipartBody.Part? = null
        if (uri != null) {
            // Resolve the picked image to a file path, falling back to the URI path
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            // A null projection returns all columns, and the DATA column is then looked up by name
            // on the first row. When the resolver gives no cursor, the raw path of the URI is used
            // as the file path instead.
            val cursor: Cursor? = contentResolver.query(uri!!, null, null, null, null)
            val picturePath: String = if (cursor == null) {
                uri!!.path.toString()
            } else cursor.use {
                cursor.moveToFirst()
                val idx: Int = cursor.getColumnIndex(filePathColumn[0])
                cursor.getString(idx)
            }

            val file = File(picturePath)
            val reqFile: RequestBody =
                RequestBody.create(MediaType.parse("image/*"), file)
            // Sent as the part named image, carrying the file's own name. The part stays null when
            // nothing was picked.
            imageFile = MultipartBody.Part.createFormData("image", file.name, reqFile)
        }
        // Reads the id stored by SaveUserDataToSP or at login; if no id is stored, 1 is sent.
        val id = applicationContext.getSharedPreferences("user", MODE_PRIVATE).getInt("id", 1)
        // Each text value is wrapped as its own multipart body in the order id, first name, last
        // name, email, phone, password, followed by the optional image part.
        ApiCreater.getConnection().updateprofile(
            RequestBody.create(MediaType.parse("multipart/form-data"), id.toString()),
            RequestBody.create(MediaType.parse("multipart/form-data"), fName),
            RequestBody.create(MediaType.parse("multipart/form-data"), lName),
            RequestBody.create(MediaType.parse("multipart/form-data"), email),
            RequestBody.create(MediaType.parse("multipart/form-data"), phone),
            RequestBody.create(MediaType.parse("multipart/form-data"), password),
            imageFile
        ).enqueue(object : Callback<UpdateResponse> {
            override fun onResponse(
                call: Call<UpdateResponse>,
                response: Response<UpdateResponse>
            ) {
                if (response.isSuccessful) {
                    // Only the first entry of the returned content list is taken as the updated
                    // profile.
                    val data = response.body()!!.content[0]
                    Toast.makeText(
                        applicationContext,
                        "تم التعديل بنجاح",
                        Toast.LENGTH_LONG
                    ).show()
                    // The image URL is stored in its own try block, so a failure here skips only
                    // the image key; the other fields are still saved below.
                    try {
                        var imgUrl = response.body()!!.content[0].image.toString()
                        getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("image", imgUrl).apply()
                    } catch (e: java.lang.Exception) {

                    }
                    SaveUserDataToSP(
                        data.id, data.first_name, data.last_name, data.phone, data.email,
                        data.password, data.firebaseToken
                    )
                    // Runs only after the new values are written, so the next screen can read
                    // them. This activity stays on the back stack.
                    startActivity(Intent(applicationContext, MainActivity::class.java))
                } else Log.e(
                    "aaaaaa",
                    response.message() + response.code()
                )
                // Reached for both successful and unsuccessful responses, so the button is
                // re-enabled either way.
                progressBar.visibility = View.INVISIBLE
                btn_save.isEnabled = true
            }

            override fun onFailure(call: Call<UpdateResponse>, t: Throwable) {
                Toast.makeText(
                    applicationContext,
                    "تأكد من االاتصال بالانترنت",
                    Toast.LENGTH_LONG
                ).show()
                Log.e("eeeeee", t.message)
                progressBar.visibility = View.INVISIBLE
                btn_save.isEnabled = true
            }
        })

    }

    /**
     * Writes every key in one editor. apply updates the in-memory values at once and saves to disk
     * later. The image key is written separately by editUserData.
     */
    private fun SaveUserDataToSP(
        id: Int, firstName: String, lastName: String, phone: String, email: String,
        password: String, fToken: String
    ) {
        val sharedPreferences: SharedPreferences =
            applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE)

        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        editor.putInt("id", id)
        editor.putString(
            "last_name",
            lastName
        )
        editor.putString("first_name", firstName)
        editor.putString("email", email)
        editor.putString("phone", phone)
        editor.putString("password", password)
        editor.putString("firebaseToken", fToken)
        editor.apply()
    }

    /**
     * Fills the form from the keys SaveUserDataToSP writes; any missing key becomes an empty
     * string. The preference reads are synchronous, so the progress bar is hidden before Picasso
     * finishes loading.
     */
    private fun setDataToUI() {
        progressBar.visibility = View.VISIBLE

        val sharedPreferences: SharedPreferences =
            applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE)

        val email = sharedPreferences.getString("email", "")
        val last = sharedPreferences.getString("last_name", "")
        val first = sharedPreferences.getString("first_name", "")
        val phone = sharedPreferences.getString("phone", "")
        val password = sharedPreferences.getString("password", "")
        val image = sharedPreferences.getString("image", "")
        et_first_name.setText(first)
        et_last_name.setText(last)
        et_email.setText(email)
        et_password.setText(password)
        et_phone.setText(phone)
        try {
            if (!image.isNullOrEmpty()) {
                // The stored value is appended to ApiCreater.USER_URL; for example, a stored a.jpg
                // loads USER_URL followed by a.jpg.
                Picasso.get().load(ApiCreater.USER_URL + image).into(img)
            }
        } catch (e: Exception) {
        }
        progressBar.visibility = View.INVISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // 111 is the request code used in gotoImage. A cancelled pick or any other code leaves uri
        // unchanged, so an earlier choice is kept.
        if (requestCode == 111 && RESULT_OK == resultCode) {
            if (intent != null) {
                img.setImageURI(intent.data!!)
                uri = intent.data!!
            }
        }
    }

    /**
     * Below Android 6.0, permissions are granted at install, so the picker opens at once.
     * Otherwise a missing permission is requested, and the picker opens later from
     * onRequestPermissionsResult. The click handler ignores the returned Boolean.
     */
    fun isStoragePermissionGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                gotoImage()
                true
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    1
                )
                false
            }
        } else {
            gotoImage()
            true
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code is not checked. Only the first result is read, which matches the single
        // permission asked for. An empty result array, as when the dialog is dismissed, opens
        // nothing.
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gotoImage()
        }
    }

    private fun gotoImage() {
        // Picks from the shared external images collection. The chooser lets the user choose which
        // app handles the pick.
        val photoPicker: Intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(Intent.createChooser(photoPicker, "Select Picture"), 111)
    }
}
