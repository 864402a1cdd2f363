/*
 * Binds each ShowAllInFolderResponse.Datum to an item_home row that shows only its name. Only an
 * item whose type equals "folder" exactly reacts to a tap: it starts another FolderActivity with
 * the item's id as "inside", which lists one level deeper. Any other type ignores taps. The delete
 * action is the lambda that FolderActivity passes in.
 */
package com.renvivex.alhudan.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvivex.alhudan.R
import com.renvivex.alhudan.activites.FolderActivity
import com.renvivex.alhudan.responses.ShowAllInFolderResponse

/**
 * Shows the items of one folder by name. Tapping a folder opens its contents; a long press hands
 * the item's id to onDelete.
 */
class FolderAdapter(
    var mylist: ArrayList<ShowAllInFolderResponse.Datum>,
    var context: Context,
    var onDelete: (Int) -> Unit
) : RecyclerView.Adapter<FolderAdapter.ViewHolder>() {

    /**
     * Looks up the name text and the clickable outer layout once per inflated row.
     */
    class ViewHolder(i: View) : RecyclerView.ViewHolder(i) {
        var name: TextView = i.findViewById(R.id.tv_home)
        var layout: LinearLayout = i.findViewById(R.id.main_layout)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mylist[position]
        holder.name.text = item.name

        // Listeners are set again on every bind, so a recycled row always acts on the item it
        // shows now.
        holder.layout.setOnClickListener {
            if (item.type == "folder") {
                val i = Intent(context, FolderActivity::class.java)
                i.putExtra("inside", item.id)
                context.startActivity(i)
            }
        }
        holder.layout.setOnLongClickListener {
            onDelete(item.id)
            // Returning true consumes the long press, so no tap is fired after it.
            true
        }
    }

    override fun getItemCount(): Int {
        return mylist.size
    }
}
