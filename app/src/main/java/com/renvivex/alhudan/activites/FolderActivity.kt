/*
 * Fills rv_folder with one folder's items fetched from the server and lets the user add a named
 * folder or a picked image to that folder. Each of the four requests first makes progressBar
 * visible. Listing and deleting share listCallback, which replaces the adapter with the items in
 * the answer. Both kinds of insert share insertCallback, which clears the name field and lists
 * again through getData. An upload runs btn_upload, then isStoragePermissionGranted (permission
 * request code 1), then gotoImage (request code 111), then onActivityResult, then upload.
 */
package com.renvivex.alhudan.activites

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.renvivex.alhudan.R
import com.renvivex.alhudan.adapters.FolderAdapter
import com.renvivex.alhudan.responses.InsertFileResponse
import com.renvivex.alhudan.responses.ShowAllInFolderResponse
import com.renvivex.alhudan.rest.ApiCreater

import java.io.File

import kotlinx.android.synthetic.main.activity_folder.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Lists the items of the folder "inside" (0 is the top), creates folders and uploads images into
 * it, and deletes an item on a long press.
 */
class FolderActivity : AppCompatActivity() {

    /**
     * Folder id sent with every listing and insert; set from the launching intent before the first
     * listing.
     */
    var inside = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_folder)
        // Read before getData runs, so the first listing is already for the intended folder; an
        // intent without the extra gives 0.
        inside = intent.getIntExtra("inside", 0)
        rv_folder.layoutManager = LinearLayoutManager(applicationContext)
        getData()

        btn_create_folder.setOnClickListener {
            // Trimmed, so a name of only spaces counts as empty and sets the field error instead
            // of sending anything.
            val name = et_folder_name.text.toString().trim()
            if (name.isNotEmpty()) {
                progressBar.visibility = View.VISIBLE
                ApiCreater.getConnection().insertFile(name, inside).enqueue(insertCallback)
            } else {
                til_folder_name.error = resources.getString(R.string.write_your_name)
            }
        }
        btn_upload.setOnClickListener {
            // Opens the picker at once when storage may be read, otherwise asks first;
            // onRequestPermissionsResult carries on from there.
            isStoragePermissionGranted()
        }
    }

    private fun getData() {
        progressBar.visibility = View.VISIBLE
        // The answer reaches listCallback, which builds a fresh adapter from it.
        ApiCreater.getConnection().show_all_In_Folder(inside).enqueue(listCallback)
    }

    /**
     * Sends only the item id; the refreshed items come back through listCallback, so no separate
     * getData call follows a delete.
     */
    private fun delete(id: Int) {
        progressBar.visibility = View.VISIBLE
        ApiCreater.getConnection().delete_InFolder(id).enqueue(listCallback)
    }

    // The listing and the delete both answer with the shown folder's items
    private val listCallback = object : Callback<ShowAllInFolderResponse> {
        // Only the spinner is hidden, so the adapter from the last successful listing stays on
        // screen.
        override fun onFailure(call: Call<ShowAllInFolderResponse>, t: Throwable) {
            Toast.makeText(applicationContext, resources.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
            progressBar.visibility = View.INVISIBLE
        }

        override fun onResponse(call: Call<ShowAllInFolderResponse>, response: Response<ShowAllInFolderResponse>) {
            // An unsuccessful status also keeps the old list; the spinner is hidden in either
            // case.
            if (response.isSuccessful) {
                // Each answer builds a new adapter that gets delete as its long-press action, so a
                // long press on any row deletes through this activity.
                rv_folder.adapter = FolderAdapter(response.body()!!.data, this@FolderActivity) { delete(it) }
            }
            progressBar.visibility = View.INVISIBLE
        }
    }

    /**
     * Shared by folder creation and image upload, which both call insertFile, with a name or with
     * an image part.
     */
    private val insertCallback = object : Callback<InsertFileResponse> {
        override fun onFailure(call: Call<InsertFileResponse>, t: Throwable) {
            Toast.makeText(applicationContext, resources.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
            progressBar.visibility = View.INVISIBLE
        }

        override fun onResponse(call: Call<InsertFileResponse>, response: Response<InsertFileResponse>) {
            // Runs for any HTTP status; getData shows the spinner again, and listCallback hides it
            // once the new listing answers.
            et_folder_name.setText("")
            getData()
        }
    }

    private fun upload(uri: Uri) {
        progressBar.visibility = View.VISIBLE
        // Resolve the picked image to a file path, falling back to the URI path
        val cursor = contentResolver.query(uri, null, null, null, null)
        val picturePath: String = if (cursor == null) {
            uri.path.toString()
        } else cursor.use {
            cursor.moveToFirst()
            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
        }
        val file = File(picturePath)
        // The whole file becomes the body of a part named image that carries the file's own name,
        // so the server sees the local file name.
        val reqFile = RequestBody.create(MediaType.parse("image/*"), file)
        val image = MultipartBody.Part.createFormData("image", file.name, reqFile)
        ApiCreater.getConnection().insertFile(image, inside).enqueue(insertCallback)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // 111 matches the code gotoImage passes to the chooser; a cancelled pick, or one with no
        // data URI, uploads nothing.
        if (requestCode == 111 && RESULT_OK == resultCode && intent?.data != null) {
            upload(intent.data!!)
        }
    }

    fun isStoragePermissionGranted() {
        // Below API 23 storage permission is granted at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            gotoImage()
        } else {
            // The request code 1 is not checked on return; any result whose first entry is a grant
            // opens the picker.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denial, or an empty result from an interrupted request, opens nothing, and the next
        // tap asks again.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gotoImage()
        }
    }

    private fun gotoImage() {
        // ACTION_PICK on the external images collection, wrapped in a chooser; the chosen item's
        // URI returns as the result's data.
        val photoPicker = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(Intent.createChooser(photoPicker, "Select Picture"), 111)
    }
}
