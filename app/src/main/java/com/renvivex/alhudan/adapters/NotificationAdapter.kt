/*
 * Shows notifications as rows with a title, body text and an optional image loaded from
 * ApiCreater.NOTIFICATION_URL. Each row is inflated from item_notification and filled from mylist
 * by position, with no click handling.
 */
package com.renvivex.alhudan.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvivex.alhudan.R
import com.renvivex.alhudan.responses.NotificationResponse
import com.renvivex.alhudan.rest.ApiCreater
import com.squareup.picasso.Picasso

class NotificationAdapter(
    var mylist: ArrayList<NotificationResponse.CategoryDatum>,
    var context: Context
) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    class ViewHolder(i: View) : RecyclerView.ViewHolder(i) {
       var title: TextView = i.findViewById(R.id.tv_notification_title)
        var body: TextView = i.findViewById(R.id.tv_notification_body)
        var img: ImageView = i.findViewById(R.id.img_notification)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mylist[position]
        // Title and body are set before the image, so a failed image load still leaves the text
        // bound.
        holder.title.setText(data.title)
        holder.body.setText(data.body)

        try {
            if (data.image != null) {
                if (data.image!!.isNotEmpty()) {
                    // The image path is appended to NOTIFICATION_URL rather than IMG_URL; null or
                    // empty paths skip the load, and exceptions from loading are ignored.
                    Picasso.get().load(ApiCreater.NOTIFICATION_URL+ data.image).into(holder.img)
                }

            }

        } catch (e: Exception) {}

    }

    override fun getItemCount(): Int {
        return mylist.size
    }

}
