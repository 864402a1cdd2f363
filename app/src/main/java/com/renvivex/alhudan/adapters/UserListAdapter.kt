/*
 * Lists users as chat rows that show a full name and an avatar, and tapping a row opens the chat
 * destination for that user. mylist is nullable, but onBindViewHolder and getItemCount dereference
 * it with !!, so it must be set before the RecyclerView asks for rows. The signed-in user's id is
 * read from the "user" shared preferences each time a row is bound.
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
import com.renvivex.alhudan.responses.ShowAllUsersResponse
import com.renvivex.alhudan.rest.ApiCreater
import com.squareup.picasso.Picasso

import java.util.ArrayList

class UserListAdapter (var mylist:ArrayList<ShowAllUsersResponse.AllUser>?,
                       var context: Context) : RecyclerView.Adapter<UserListAdapter.ViewHolder>() {


    class ViewHolder (i: View) : RecyclerView.ViewHolder(i) {

        var title:TextView = i.findViewById(R.id.tv_chat_name)
        var layout:LinearLayout = i.findViewById(R.id.list_layout)
        var img:ImageView = i.findViewById(R.id.img_notification)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_chat_list, parent, false)
        return ViewHolder(view)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val array_item=mylist!![position]


        // When "id" is missing, the default is 1, so in that case the row of a user whose id is 1
        // is hidden.
        val userId=context.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("id", 1)

        // Hide the signed-in user's own row
        if (array_item!!.id!=null && userId==array_item!!.id!!)
            // INVISIBLE keeps the row's space, so a blank gap stays in the list. Both branches set
            // visibility because a recycled holder would otherwise keep the previous row's state.
            holder.layout.visibility=View.INVISIBLE
        else
            holder.layout.visibility=View.VISIBLE

        // If a name part is null, concatenation inserts the text "null", so a first name "A" with
        // a null last name shows "A null".
        holder.title.text= array_item.first_name + " " + array_item.last_name


        try {
            if (array_item.image != null && array_item.image!!.isNotEmpty()){
                // Avatars are loaded from USER_URL, not from the IMG_URL base that the other
                // adapters use.
                Picasso.get().load(ApiCreater.USER_URL +array_item.image).into(holder.img)

            } else {
                Picasso.get().cancelRequest(holder.img)
                holder.img.setImageDrawable(null)
            }
        }
        catch (ex: Exception) {
        }

        // A tap sends both "receiver_id" and the same full name as "receiver_name" to
        // chatFragment. A null id throws at tap time through !!.
        holder.layout.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("receiver_id", array_item.id!!)
            bundle.putString("receiver_name", array_item.first_name + " " + array_item.last_name)
            it.findNavController()
                .navigate(R.id.chatFragment, bundle)
        }



    }

    override fun getItemCount(): Int {

        return mylist!!.size

    }

}
