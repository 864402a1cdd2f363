/*
 * Shows the posts of one category as a vertical list. onCreateView sets the shared toolbar title,
 * reads "cat_id" from the arguments and passes it with the new view to getData. getData starts an
 * asynchronous subCategory request. Its callback fills rv_posts with a PostsAdapter and shows
 * no_data for an empty list. The callback hides progressBar2 after a success, an error status or a
 * failure.
 */
package com.renvivex.alhudan.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvivex.alhudan.R
import com.renvivex.alhudan.adapters.PostsAdapter
import com.renvivex.alhudan.responses.SubCategoryResponse
import com.renvivex.alhudan.rest.ApiCreater

import kotlinx.android.synthetic.main.fragment_details_fragment_1.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DetailsFragment_1 : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_details_fragment_1, container, false)

        activity!!.findViewById<Toolbar>(R.id.tool_bar).title = activity!!.resources.getString(R.string.app_name)
        // arguments!! throws if the fragment was created without arguments, and Bundle.getInt
        // gives 0 when "cat_id" is absent, so 0 is what gets requested.
        getData(v,arguments!!.getInt("cat_id"))
        return v
    }

    private fun getData(v: View, catId: Int) {

        ApiCreater.getConnection().subCategory(catId).enqueue(
            object : Callback<SubCategoryResponse>{
                override fun onFailure(call: Call<SubCategoryResponse>, t: Throwable) {
                    // An answer for a view that is no longer shown (the screen was left) is dropped.
                    if (view !== v) return
                    Toast.makeText(activity!!.applicationContext, resources.getString(R.string.network_error),Toast.LENGTH_SHORT).show()
                    v.progressBar2.visibility = View.INVISIBLE
                }

                override fun onResponse(
                    call: Call<SubCategoryResponse>,
                    response: Response<SubCategoryResponse>
                ) {
                    if (view !== v) return
                    // A non-2xx status leaves the list untouched and shows no message; only the
                    // progress bar is hidden below.
                    if (response.isSuccessful){

                        // An empty list still gets an adapter below, so the list stays blank while
                        // no_data is visible; body()!! and categoryData!! throw if either is null.
                        if (response.body()!!.categoryData!!.size==0){
                            v.no_data.visibility = View.VISIBLE
                        }

                        val adapter = PostsAdapter(response.body()!!.categoryData!!,activity!!.applicationContext!!)
                        // The layout manager is set together with the adapter, only after data
                        // arrives, so the list has no layout manager before the first successful
                        // response.
                        v.rv_posts.layoutManager = LinearLayoutManager(activity!!.applicationContext,RecyclerView.VERTICAL,false)
                        v.rv_posts.adapter = adapter
                    }
                    v.progressBar2.visibility = View.INVISIBLE
                }

            }
        )

    }
}
