/*
 * Shows a searchable list of users in a RecyclerView. When the view is created, fullData reads the
 * stored user id and asks the server for all users asynchronously. A successful reply replaces
 * data and fills the list, and any reply or failure hides the progress bar. Each edit of the
 * search field filters data through search and rebuilds the list with fullRV, so searching before
 * the reply arrives shows an empty list.
 */
package com.renvivex.alhudan.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvivex.alhudan.R
import com.renvivex.alhudan.adapters.UserListAdapter
import com.renvivex.alhudan.responses.ShowAllUsersResponse
import com.renvivex.alhudan.rest.ApiCreater

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserListFragment : Fragment() {
    /**
     * Full unfiltered list from the last successful reply, empty until then; search always filters
     * from this, not from what is currently shown.
     */
    var data: ArrayList<ShowAllUsersResponse.AllUser> = ArrayList()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_user_list, container, false)
        fullData(view)
        activity!!.findViewById<Toolbar>(R.id.tool_bar).setTitle(activity!!.resources.getString(R.string.app_name))
        // Only afterTextChanged acts.
        view.findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // getView() is null once the view is destroyed; fullRV then throws on v!!, and the
                // empty catch in search swallows it.
                search(getView(), s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        return view
    }

    // Shows only the users whose first or last name contains the trimmed key
    private fun search(view: View?, key: String) {
        var list = ArrayList<ShowAllUsersResponse.AllUser>()
        try {
            for (user in data) {
                // The match is case-sensitive: the key " an " trims to "an", matching "Jordan" but
                // not "Anna". A blank key matches every user, so clearing the field restores the
                // full list.
                if (user.first_name.contains(key.trim()) || user.last_name.contains(key.trim())) {
                    list.add(user)
                }
            }


            fullRV(view, list)
        } catch (e: Exception) {
        }

    }

    private fun fullData(v: View) {
        // Falls back to id 1 when no id has been stored.
        var id = activity!!.applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("id", 1)
        ApiCreater.getConnection().show_allusers(id).enqueue(object : Callback<ShowAllUsersResponse> {
            override fun onFailure(call: Call<ShowAllUsersResponse>, t: Throwable) {
                // An answer for a view that is no longer shown (the screen was left) is dropped.
                if (view !== v) return
                Toast.makeText(activity!!.applicationContext, resources.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                v.findViewById<ProgressBar>(R.id.progressBar7).visibility = View.INVISIBLE
            }

            override fun onResponse(call: Call<ShowAllUsersResponse>, response: Response<ShowAllUsersResponse>) {
                if (view !== v) return
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    data = body.allUsers
                    fullRV(v, data)
                }
                // Runs for every reply, so an unsuccessful reply or a null body hides the bar and
                // leaves the list unchanged.
                v.findViewById<ProgressBar>(R.id.progressBar7).visibility = View.INVISIBLE

            }

        })
    }

    private fun fullRV(v: View?, allUsers: ArrayList<ShowAllUsersResponse.AllUser>) {
        // A new adapter and layout manager are set on each call, so every keystroke replaces the
        // whole list rather than updating it.
        var adapter = UserListAdapter(allUsers, activity!!.applicationContext)
        v!!.findViewById<RecyclerView>(R.id.rv_users_lisr).layoutManager = LinearLayoutManager(activity!!.applicationContext, LinearLayoutManager.VERTICAL, false)
        v.findViewById<RecyclerView>(R.id.rv_users_lisr).adapter = adapter

    }
}
