/*
 * Shows a three-column grid of categories for the user's type, with local search. getAllCategory
 * reads "type" from the "user" preferences and requests allCategory. On success it stores the list
 * in data and draws it through fullData. Each change to et_search calls search, which filters data
 * into a new list and redraws through fullData. Search therefore only works on the last loaded
 * list and never changes data itself.
 */
package com.renvivex.alhudan.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.renvivex.alhudan.R
import com.renvivex.alhudan.adapters.MainAdapter
import com.renvivex.alhudan.responses.AllCategoryResponse
import com.renvivex.alhudan.rest.ApiCreater

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_home.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeFragment : Fragment() {

    /**
     * Null until the first successful response; it is the full source list that every search
     * filters.
     */
    var data: ArrayList<AllCategoryResponse.CategoryDatum>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_home, container, false)

        activity!!.findViewById<Toolbar>(R.id.tool_bar).title = activity!!.resources.getString(R.string.app_name)
        getAllCategory(v)

        // Filters the category grid as the search text changes
        v.et_search.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Passes the fragment's current view, not v; if it is null, fullData throws and
                // the catch in search absorbs it.
                search(view,s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        return v
    }

    private fun search(view: View?, key: String) {
        val newData = ArrayList<AllCategoryResponse.CategoryDatum>()
        // Any exception abandons the whole filter and leaves the grid as it was. That covers null
        // data before the first load, a null name and a null view.
        try {
            for (k in data!!){
                // This is a case-sensitive substring test on the trimmed key. A key of " Art "
                // matches "Arts" but not "art". A blank key matches every name, because
                // contains("") is true, which restores the full list.
                if (k.name!!.contains(key.trim()))
                    newData.add(k)
            }
            fullData(view,newData)
        }catch (e: Exception){

        }

    }

    private fun getAllCategory(v: View) {

        val pref = activity!!.applicationContext!!.getSharedPreferences("user", Context.MODE_PRIVATE)

        // A missing "type" defaults to "1"; a stored value that is not a number makes parseInt
        // throw before any request is sent.
        val type = Integer.parseInt(pref.getString("type", "1")!!)

        ApiCreater.getConnection().allCategory(type).enqueue(
            object : Callback<AllCategoryResponse>{
                override fun onFailure(call: Call<AllCategoryResponse>, t: Throwable) {
                    // An answer for a view that is no longer shown (the screen was left) is dropped.
                    if (view !== v) return
                    Toast.makeText(activity!!.applicationContext, resources.getString(R.string.network_error),Toast.LENGTH_SHORT).show()
                    v.progressBar3.visibility = View.INVISIBLE
                }

                override fun onResponse(
                    call: Call<AllCategoryResponse>,
                    response: Response<AllCategoryResponse>
                ) {
                    if (view !== v) return
                    if (response.isSuccessful){
                        // data is set before drawing so that later searches filter this fresh
                        // list; if categoryData is null, data becomes null and the grid is
                        // cleared.
                        data = response.body()!!.categoryData
                        fullData(v,response.body()!!.categoryData)
                    }
                    v.progressBar3.visibility = View.INVISIBLE
                }

            }
        )


    }

    /**
     * Rebuilds the grid from scratch on each call: a new GridLayoutManager and adapter replace the
     * old ones.
     */
    private fun fullData(v: View?, categoryData: ArrayList<AllCategoryResponse.CategoryDatum>?) {

        // A null list yields a null adapter, which empties the grid instead of failing.
        val adapter = if (categoryData != null) MainAdapter(categoryData,activity!!.applicationContext) else null

        v!!.rv_home.layoutManager = GridLayoutManager(activity!!.applicationContext,3)
        v.rv_home.adapter = adapter
    }

}
