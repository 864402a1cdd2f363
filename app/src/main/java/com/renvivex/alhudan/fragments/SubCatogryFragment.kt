/*
 * Lists the sub categories and items of one main category fetched from the server, and filters the
 * sub categories as the user types. onCreateView inflates the layout, sets the host toolbar title,
 * starts getAllCategory and attaches a text watcher to the search field. On a successful response
 * getAllCategory stores the sub category list in data, then passes it to fullData, which shows a
 * three-column grid, and passes the item list to fullDataPosts, which shows a vertical list.
 * search filters data and rebuilds the grid through fullData; until the response arrives, data is
 * null and search does nothing.
 */
package com.renvivex.alhudan.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvivex.alhudan.R
import com.renvivex.alhudan.adapters.PostSubAdapter
import com.renvivex.alhudan.adapters.SubCatogryAdapter
import com.renvivex.alhudan.responses.AllCategoryItemsResponse
import com.renvivex.alhudan.rest.ApiCreater
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubCatogryFragment:Fragment() {
/**
 * Holds the full, unfiltered sub category list from the last successful response. Every search
 * filters this list rather than the one currently shown, so deleting characters from the search
 * box widens the results again.
 */
var data:ArrayList<AllCategoryItemsResponse.AllSubcatModerseen>?=null
    override fun onCreateView(

        inflater: LayoutInflater, container: ViewGroup?,

        savedInstanceState: Bundle?

    ): View? {
        val v= inflater.inflate(R.layout.fragment_sub_catogry,container,false)


        activity!!.findViewById<androidx.appcompat.widget.Toolbar>(R.id.tool_bar).title=activity!!.resources.getString(R.string.app_name)

        getAllCategory(v)
        v.findViewById<EditText>(R.id.et_search).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Uses the fragment's current root view rather than the captured v.
                search(view!!,p0.toString())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        return v
    }

    private fun search(view: View, key: String) {
        var searched=ArrayList<AllCategoryItemsResponse.AllSubcatModerseen>()
        // While data is still null because no response has arrived, the method returns at once and
        // the grid is left as it is.
        for (i in data ?: return){
            // The match is case-sensitive and only the key is trimmed. For example, the key " ab "
            // matches "cab" but not "AB", and a blank key matches every entry.
            if (i.name.contains(key.trim())){
                searched.add(i)
            }
        }
        // Each keystroke builds a new adapter and layout manager for the grid.
        fullData(view,searched)
    }



    private fun getAllCategory(v: View) {
        // main_id is stored in the arguments as a string and parsed here. A missing key falls back
        // to "1", and a non-numeric value makes toInt throw NumberFormatException.
        val mainId=arguments!!.getString("main_id","1").toInt()
        val con = ApiCreater.getConnection()

        val call= con.all_subCategory_items(mainId)
        call.enqueue(object : Callback<AllCategoryItemsResponse> {
            override fun onFailure(call: Call<AllCategoryItemsResponse>, t: Throwable) {
                // An answer for a view that is no longer shown (the screen was left) is dropped.
                if (view !== v) return
                Toast.makeText(activity!!.applicationContext, resources.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                v.findViewById<ProgressBar>(R.id.progressBar3).visibility=View.INVISIBLE

            }

            override fun onResponse(call: Call<AllCategoryItemsResponse>, response: Response<AllCategoryItemsResponse>) {
                if (view !== v) return
                if (response.isSuccessful) {
                    // data is set before the grid is filled, so searches made after this point
                    // filter the new list.
                    this@SubCatogryFragment.data=response.body()!!.allSubcatModerseen
                    if (data!!.size==0){
                        // This code only ever makes the empty-state text visible; nothing here
                        // hides it again.
                        v.findViewById<TextView>(R.id.no_data).visibility=View.VISIBLE
                    }
                    this@SubCatogryFragment.fullData(v, response.body()!!.allSubcatModerseen)
                    // The item list is shown even when there are no sub categories.
                    fullDataPosts(v, response.body()!!.allItemModerseen)


                }


                // The progress bar is hidden after both successful and unsuccessful statuses.
                v.findViewById<ProgressBar>(R.id.progressBar3).visibility=View.INVISIBLE

            }
        })
    }

    /**
     * When the list is null the adapter stays null, so the RecyclerView shows nothing.
     */
    private fun fullDataPosts(v: View, allItemModerseen: ArrayList<AllCategoryItemsResponse.AllItemModerseen>?) {
        var adapter:PostSubAdapter?=null
        if (allItemModerseen!=null){
            adapter= PostSubAdapter(allItemModerseen,activity!!.applicationContext)
        }
        v.findViewById<RecyclerView>(R.id.rv_posts).layoutManager=LinearLayoutManager(activity!!.applicationContext,LinearLayoutManager.VERTICAL,false)
        v.findViewById<RecyclerView>(R.id.rv_posts).adapter=adapter
    }

    private fun fullData(v: View, categoryData: ArrayList<AllCategoryItemsResponse.AllSubcatModerseen>?) {
        var adapter:SubCatogryAdapter?=null
        if (categoryData!=null){
          adapter=  SubCatogryAdapter(categoryData, activity!!.applicationContext)
        }
        // Lays the grid out in three columns; for example, seven sub categories fill rows of 3, 3
        // and 1.
        v.findViewById<RecyclerView>(R.id.rv_sub_cat).layoutManager=GridLayoutManager(activity!!.applicationContext,3)
        v.findViewById<RecyclerView>(R.id.rv_sub_cat).adapter=adapter
    }

}
