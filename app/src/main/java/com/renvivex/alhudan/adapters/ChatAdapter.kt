/*
 * Binds chat messages to rows of item_chat_back, placing each one left or right by comparing its
 * sender with the user id stored in the "user" preferences.
 */
package com.renvivex.alhudan.adapters

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvivex.alhudan.R
import com.renvivex.alhudan.responses.ShowMessageResponse

import java.util.ArrayList

class ChatAdapter(
    var mylist: ArrayList<ShowMessageResponse.Content>?,
    var context: Context
) : RecyclerView.Adapter<ChatAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_chat_back, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val content = mylist!![position]
        // The id is read on every bind, and with no stored id the default 1 is used, so a message
        // whose sender is 1 then shows as the user's own.
        val id = context.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("id", 1)
        // messages from others on the left, own messages on the right
        if (id != content.senderId.toInt()) {
            holder.root.gravity = Gravity.LEFT
            holder.chat.background = context.resources.getDrawable(R.drawable.bg_cornors_w)
            holder.chat.setTextColor(context.resources.getColor(R.color.blue))
        } else {
            holder.root.gravity = Gravity.RIGHT
            holder.chat.background = context.resources.getDrawable(R.drawable.bg_cornors_b)
            holder.chat.setTextColor(context.resources.getColor(R.color.white))
        }

        holder.chat.text = content.message
    }

    override fun getItemCount(): Int {
        return mylist!!.size
    }

    /**
     * Looks up the text view and its container once per inflated row, so binding does not search
     * the view tree again.
     */
    class ViewHolder(i: View) : RecyclerView.ViewHolder(i) {
        var chat: TextView = i.findViewById(R.id.tv_chat)
        var root: LinearLayout = i.findViewById(R.id.root)
    }
}
