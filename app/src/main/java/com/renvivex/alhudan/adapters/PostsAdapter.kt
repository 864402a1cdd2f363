package com.renvivex.alhudan.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvivex.alhudan.R
import com.renvivex.alhudan.responses.SubCategoryResponse
import com.renvivex.alhudan.rest.ApiCreater
import com.squareup.picasso.Picasso

import java.util.ArrayList

/**
 * Shows posts with one of three layouts chosen by each item's state; binding fills only the views
 * that layout uses.
 */
class PostsAdapter (var mylist:ArrayList<SubCategoryResponse.CategoryDatum>,
                    var context:Context) : RecyclerView.Adapter<PostsAdapter.ViewHolder>() {


    /**
     * Every post_item layout must contain all five ids, because each lookup is stored in a
     * non-null property.
     */
    class ViewHolder (i: View) : RecyclerView.ViewHolder(i) {

        var name:TextView = i.findViewById(R.id.tv_home)
        var img_1:ImageView = i.findViewById(R.id.img_31)
        var img_2:ImageView = i.findViewById(R.id.img_32)
        var img_3:ImageView = i.findViewById(R.id.img_33)
        var layout:LinearLayout = i.findViewById(R.id.main_layout)

    }

    // The view type is the item's state, so each item gets the layout for its own state.
    override fun getItemViewType(position: Int): Int {
        return mylist[position].state.toInt()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Check the state of the item to determine which layout to inflate.
        // If the state is 0, inflate R.layout.post_item_0.
        // If the state is 1, inflate R.layout.post_item_1.
        // Otherwise (default case), inflate R.layout.post_item_2.
        val viewLayoutId = when (viewType) {
            // Any state other than 0 or 1, such as 2 or 7, falls through to post_item_2.
            0 -> R.layout.post_item_0
            1 -> R.layout.post_item_1
            else -> R.layout.post_item_2
        }

        // Inflate the view based on the determined layout ID and return a new ViewHolder instance.
        val view = LayoutInflater.from(parent.context)
            .inflate(viewLayoutId, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val array_item = mylist[position]

        // Check the state of the item
        when (mylist[position].state.toInt()) {
            // This repeats the mapping in getItemViewType, so the views touched here exist in the
            // layout that was inflated.
            0 -> {
                // State is 0: text and first image
                holder.name.text = array_item.details
                try {
                    // A null or empty image leaves img_1 untouched, so a recycled holder keeps its
                    // earlier image.
                    if (array_item.image != null && array_item.image!!.isNotEmpty()) {
                        // Picasso loads asynchronously. The catch covers only errors thrown while
                        // building the request, not a failed download.
                        Picasso.get().load(ApiCreater.IMG_URL + array_item.image).into(holder.img_1)
                    }
                } catch (ex: Exception) {
                }
            }

            1 -> {
                // State is 1: text only
                holder.name.text = array_item.details
            }

            else -> {
                // State is 2 or other: the image in all three image views
                try {
                    // Each image view has its own try block, so an error on one still lets the
                    // others load.
                    if (array_item.image != null && array_item.image!!.isNotEmpty()) {
                        Picasso.get().load(ApiCreater.IMG_URL + array_item.image).into(holder.img_1)
                    }
                } catch (ex: Exception) {
                }

                try {
                    if (array_item.image != null && array_item.image!!.isNotEmpty()) {
                        Picasso.get().load(ApiCreater.IMG_URL + array_item.image).into(holder.img_2)
                    }
                } catch (ex: Exception) {
                }

                try {
                    if (array_item.image != null && array_item.image!!.isNotEmpty()) {
                        Picasso.get().load(ApiCreater.IMG_URL + array_item.image).into(holder.img_3)
                    }
                } catch (ex: Exception) {
                }
            }
        }
    }



    override fun getItemCount(): Int {

        return mylist.size

    }

}
