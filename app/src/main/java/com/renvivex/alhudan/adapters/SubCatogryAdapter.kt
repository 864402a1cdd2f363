/*
 * Displays a list of subcategory entries, each as a row with a name and an image, and opens a
 * details destination when a row is tapped. onCreateViewHolder inflates the same item_home layout
 * for every row, and onBindViewHolder fills that row from the mylist entry at its position and
 * sets its click listener. The number of rows comes straight from mylist's size.
 */
package com.renvivex.alhudan.adapters

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.renvivex.alhudan.R
import com.renvivex.alhudan.responses.AllCategoryItemsResponse
import com.renvivex.alhudan.rest.ApiCreater
import com.squareup.picasso.Picasso

import java.util.ArrayList

class SubCatogryAdapter (var mylist:ArrayList<AllCategoryItemsResponse.AllSubcatModerseen>,
                         var context: Context) : RecyclerView.Adapter<SubCatogryAdapter.ViewHolder>() {


    /**
     * Looks up the row's views once when the row is inflated, so binding a recycled holder does
     * not search the view tree again.
     */
    class ViewHolder (i: View) : RecyclerView.ViewHolder(i) {

        var name:TextView = i.findViewById(R.id.tv_home)
        var img:ImageView = i.findViewById(R.id.img_home)
        var layout:LinearLayout = i.findViewById(R.id.main_layout)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_home, parent, false)
        return ViewHolder(view)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val array_item=mylist[position]
        holder.name.text=array_item.name

        // An exception from starting the image load is swallowed, and the row then shows only its
        // name.
        try {
            // With no image the recycled holder's image and pending load are cleared.
            if (array_item.image != null && array_item.image!!.isNotEmpty()){
                Picasso.get().load(ApiCreater.IMG_URL +array_item.image).into(holder.img)

            } else {
                Picasso.get().cancelRequest(holder.img)
                holder.img.setImageDrawable(null)
            }
        }
        catch (ex: Exception) {
        }

        // The listener captures this position's item, so a tap sends that item's id as "cat_id" to
        // detailsFragment_1. The id must be non-null by the time of the tap, because !! throws
        // otherwise.
        holder.layout.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("cat_id", array_item.id!!)
            it.findNavController()
                .navigate(R.id.detailsFragment_1, bundle)
        }

    }

    override fun getItemCount(): Int {

        return mylist.size

    }

}
