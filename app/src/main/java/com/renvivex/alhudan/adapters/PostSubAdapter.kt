/*
 * Lists category items in three row layouts chosen by each item's state value. getItemViewType
 * returns the state as an int, onCreateViewHolder maps 0 to post_item_0, 1 to post_item_1 and
 * anything else to post_item_2, and onBindViewHolder fills the holder through a branch using the
 * same mapping. State 0 rows show the details text and one image, state 1 rows show only the text,
 * and every other state shows the same image in three image views. The view type and the bind
 * branch must keep matching, because a holder is created only for the layout of its type.
 */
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
import com.renvivex.alhudan.responses.AllCategoryItemsResponse
import com.renvivex.alhudan.rest.ApiCreater
import com.squareup.picasso.Picasso

class PostSubAdapter(
    var mylist: ArrayList<AllCategoryItemsResponse.AllItemModerseen>,
    var context: Context
) : RecyclerView.Adapter<PostSubAdapter.ViewHolder>() {

    /**
     * All five views are looked up in whichever layout the holder was inflated from, so each of
     * the three layouts is expected to contain every one of these ids.
     */
    class ViewHolder(i: View) : RecyclerView.ViewHolder(i) {
        var name: TextView = i.findViewById(R.id.tv_home)
        var img_1: ImageView = i.findViewById(R.id.img_31)
        var img_2: ImageView = i.findViewById(R.id.img_32)
        var img_3: ImageView = i.findViewById(R.id.img_33)
        var layout: LinearLayout = i.findViewById(R.id.main_layout)
    }

    // The view type is the item's state, so each holder is made and reused for one state.
    override fun getItemViewType(position: Int): Int {
        return mylist[position].state.toInt()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        // Any view type other than 0 or 1 falls through to post_item_2, so a state of 5 gets the
        // same layout as a state of 2.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.post_item_0, parent, false)
        } else {
            if (viewType == 1) {
                view =
                    LayoutInflater.from(parent.context).inflate(R.layout.post_item_1, parent, false)
            } else {
                view =
                    LayoutInflater.from(parent.context).inflate(R.layout.post_item_2, parent, false)
            }
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val arrayItem = mylist[position]

        // The state is read from the item again instead of from the holder, which gives the same
        // result as long as it matches getItemViewType.
        if (mylist[position].state.toInt() == 0) {

            holder.name.setText(arrayItem.details)
                try {
                    if (arrayItem.image != null) {
                        if (arrayItem.image!!.isNotEmpty()) {
                            Picasso.get().load(ApiCreater.IMG_URL + arrayItem.image)
                                .into(holder.img_1)
                        }
                    }
                } catch (e: Exception) {

                }

        } else {

            // State 1 rows only set the text; their image views are not touched.
            if (mylist[position].state.toInt() == 1) {
                holder.name.setText(arrayItem.details)
            } else {
                // Other states load the same IMG_URL path into all three image views, each in its
                // own try block so a failure on one view does not stop the others.
                try {
                    if (arrayItem.image != null) {
                        if (arrayItem.image!!.isNotEmpty()) {
                            Picasso.get().load(ApiCreater.IMG_URL + arrayItem.image)
                                .into(holder.img_1)
                        }
                    }
                } catch (e: Exception) {

                }
                try {
                    if (arrayItem.image != null) {
                        if (arrayItem.image!!.isNotEmpty()) {
                            Picasso.get().load(ApiCreater.IMG_URL + arrayItem.image)
                                .into(holder.img_2)
                        }
                    }
                } catch (e: Exception) {

                }
                try {
                    if (arrayItem.image != null) {
                        if (arrayItem.image!!.isNotEmpty()) {
                            Picasso.get().load(ApiCreater.IMG_URL + arrayItem.image)
                                .into(holder.img_3)
                        }
                    }
                } catch (e: Exception) {

                }
            }
        }

    }

    /**
     * The count comes straight from mylist, so an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return mylist.size
    }

}
