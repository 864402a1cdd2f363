/*
 * Lists all notifications in a vertical list. onCreateView sets the toolbar title and calls
 * fullData, which starts an asynchronous allnotification request. On a successful status the
 * received list goes to fullRV, which attaches a NotificationAdapter and a vertical layout manager
 * to rv_notification. progressBar4 is hidden after a success, an error status or a failure, and a
 * failure also shows a network-error toast.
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
import com.renvivex.alhudan.adapters.NotificationAdapter
import com.renvivex.alhudan.responses.NotificationResponse
import com.renvivex.alhudan.rest.ApiCreater

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_notification.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_notification, container, false)
        activity!!.findViewById<Toolbar>(R.id.tool_bar).title = activity!!.resources.getString(R.string.app_name)

        // Each time onCreateView runs, a new request starts; answers meant for an earlier view are
        // discarded by the checks in the callback.
        fullData(v)

        return v
    }

    private fun fullData(v: View) {

        ApiCreater.getConnection().allnotification().enqueue(
            object : Callback<NotificationResponse>{
                override fun onFailure(call: Call<NotificationResponse>, t: Throwable) {
                    // An answer for a view that is no longer shown (the screen was left) is dropped.
                    if (view !== v) return
                    Toast.makeText(activity!!.applicationContext, resources.getString(R.string.network_error),Toast.LENGTH_SHORT).show()
                    v.progressBar4.visibility = View.INVISIBLE

                }

                override fun onResponse(
                    call: Call<NotificationResponse>,
                    response: Response<NotificationResponse>
                ) {
                    if (view !== v) return
                    // A non-2xx status leaves the list empty with no message; body()!! throws if a
                    // successful response has no body.
                    if (response.isSuccessful){

                        fullRV(v,response.body()!!.categoryData)
                    }
                    v.progressBar4.visibility = View.INVISIBLE
                }

            }
        )
    }

    private fun fullRV(
        v: View,
        categoryData: ArrayList<NotificationResponse.CategoryDatum>
    ) {

        // The adapter receives the application context, not the activity.
        val adapter = NotificationAdapter(categoryData,activity!!.applicationContext)

        v.rv_notification.layoutManager = LinearLayoutManager(activity!!.applicationContext,RecyclerView.VERTICAL,false)

        v.rv_notification.adapter = adapter
    }

}
