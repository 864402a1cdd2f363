/*
 * Shows a list of categories as rows with a name and an optional remote image, and routes a tap on
 * a row to a screen chosen by the category id. onCreateViewHolder inflates item_home,
 * onBindViewHolder fills the holder from mylist and attaches the click handler, and getItemCount
 * reports the list size. Ids 7 and 9 go to fixed navigation destinations, id 9999 starts
 * FolderActivity, and every other id opens the sub-category destination with the id passed as
 * "main_id". A private helper can instead ask the server for a category's children and choose
 * between the sub-category and details destinations from the reply.
 */
package com.renvivex.alhudan.adapters

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.renvivex.alhudan.R
import com.renvivex.alhudan.activites.FolderActivity
import com.renvivex.alhudan.responses.AllCategoryResponse
import com.renvivex.alhudan.responses.MainCategoryResponse
import com.renvivex.alhudan.rest.APIs
import com.renvivex.alhudan.rest.ApiCreater
import com.squareup.picasso.Picasso
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The adapter reads mylist on every bind and count, so changes to the list appear only after the
 * adapter is notified; context is used to start activities and show toasts.
 */
class MainAdapter(
    var mylist: ArrayList<AllCategoryResponse.CategoryDatum>,
    var context: Context
) : RecyclerView.Adapter<MainAdapter.ViewHolder>() {

    /**
     * The three child views are looked up once per inflated row, so later binds reuse them without
     * searching the view tree again.
     */
    class ViewHolder(i: View) : RecyclerView.ViewHolder(i) {
        var name: TextView = i.findViewById(R.id.tv_home)
        var img: ImageView = i.findViewById(R.id.img_home)
        var layout: LinearLayout = i.findViewById(R.id.main_layout)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_home, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val arrayItem = mylist[position]
        holder.name.setText(arrayItem.name)
        try {
            if (arrayItem.image != null) {
                if (arrayItem.image!!.isNotEmpty()) {
                    // The image field is a path appended to ApiCreater.IMG_URL, so an image of
                    // "a.png" loads IMG_URL + "a.png"; a null or empty image skips the load, and
                    // any exception from loading is ignored so the bind still finishes.
                    Picasso.get().load(ApiCreater.IMG_URL + arrayItem.image).into(holder.img)
                }
            }
        } catch (e: Exception) {}

        // A new listener is set on each bind so a recycled holder acts on the item now at this
        // position; navigation uses the tapped view's controller, so the row must sit inside a
        // navigation host.
        holder.layout.setOnClickListener {
            if (arrayItem.id==7){
                it.findNavController().navigate(R.id.sendProblemFragment)

            }else if (arrayItem.id==9){
                it.findNavController().navigate(R.id.contactUsFragment)

            }else if (arrayItem.id==9999){
                // This category opens the folder screen as a separate activity
                val i = Intent(context, FolderActivity::class.java)
                // This flag lets startActivity work even when context is not an Activity context.
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(i)
            }else {

                val bundle = Bundle()
                // The id is sent as a string, so id 12 reaches the sub-category screen as "12"
                // under "main_id".
                bundle.putString("main_id", arrayItem.id.toString())
                it!!.findNavController().navigate(R.id.subCatogryFragment, bundle)

            }

        }

    }

    // Opens the sub-category list when the category has children, otherwise its details
    private fun checkHasSubOrNo(v: View?, id: Int?) {
        var hasSub: Boolean=false
        var connection: APIs = ApiCreater.getConnection()
        // The request runs asynchronously, so navigation happens later in a callback; a null id
        // throws here before any request is sent.
        connection.main_Category(id!!.toInt()).enqueue(object : Callback<MainCategoryResponse> {
            override fun onFailure(call: Call<MainCategoryResponse>, t: Throwable) {
                // A failed request shows the network error toast and does not navigate anywhere.
                Toast.makeText(
                    context,
                    context.resources.getString(R.string.network_error),
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onResponse(
                call: Call<MainCategoryResponse>,
                response: Response<MainCategoryResponse>
            ) {
                if (response.isSuccessful) {
                    // Only a successful response is read; an unsuccessful one leaves the screen
                    // unchanged.
                    val categoryData = response.body()!!.categoryData
              try{
                  // A reply with three category entries opens subCatogryFragment with "main_id",
                  // while an empty list opens detailsFragment_1 with "cat_id".
                  hasSub=categoryData.size > 0
                  if (hasSub){

                      val bundle = Bundle()
                      bundle.putString("main_id", id.toString())
                      v!!.findNavController().navigate(R.id.subCatogryFragment, bundle)
                  }  else {

                      val bundle = Bundle()
                      bundle.putString("cat_id", id.toString())
                      v!!.findNavController().navigate(R.id.detailsFragment_1, bundle)
                  }
              }
                    catch (e:Exception){
                        // Any exception while checking the list or navigating falls back to the
                        // details destination with the same "cat_id" key.
                        val bundle = Bundle()
                        bundle.putString("cat_id", id.toString())
                        v!!.findNavController().navigate(R.id.detailsFragment_1, bundle)
                    }

                }
            }
        })
    }

    override fun getItemCount(): Int {
        return mylist.size
    }

}
