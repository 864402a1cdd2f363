/*
 * Shows a form where the user types a problem description and sends it to the server. onCreateView
 * inflates the layout, sets the host activity's toolbar title, and wires the send button so that
 * sendProblem runs only when the text field is non-empty; otherwise a toast asks for text.
 * sendProblem shows a progress bar, disables the button, reads the user id from the "user" shared
 * preferences and enqueues an asynchronous Retrofit call. Its callbacks restore the bar and
 * button, and a successful response also navigates to the home destination.
 */
package com.renvivex.alhudan.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.renvivex.alhudan.R
import com.renvivex.alhudan.responses.SentMessageResponse
import com.renvivex.alhudan.rest.ApiCreater
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SendProblemFragment: Fragment() {


    override fun onCreateView(

        inflater: LayoutInflater, container: ViewGroup?,

        savedInstanceState: Bundle?

    ): View? {

        val root= inflater.inflate(R.layout.fragment_send_problem,container,false)

        // The toolbar belongs to the host activity, not to this fragment's layout, so the fragment
        // must be attached to an activity that contains tool_bar.
        val toolbar=activity!!.findViewById<androidx.appcompat.widget.Toolbar>(R.id.tool_bar)
        toolbar.title=activity!!.resources.getString(R.string.app_name)
        root.findViewById<Button>(R.id.btn_send_problem).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // The text is not trimmed, so input made only of spaces still counts as non-empty
                // and is sent.
                if (root.findViewById<EditText>(R.id.et_problem).text.length>0){
                    sendProblem(root,root.findViewById<EditText>(R.id.et_problem).text.toString())
                }else{
                    Toast.makeText(activity!!.applicationContext,activity!!.resources.getString(R.string.plaese_write_problem),Toast.LENGTH_LONG).show()
                }
            }
        })
        return root

    }


    /**
     * The view v is the root returned by onCreateView; the callbacks compare it with the
     * fragment's current view before touching any widgets.
     */
    private fun sendProblem(v: View,problem: String) {
        v.findViewById<ProgressBar>(R.id.progressBar6).visibility=View.VISIBLE
        // The button stays disabled until a callback re-enables it, so repeated taps cannot
        // enqueue a second request while one is pending.
        v.findViewById<Button>(R.id.btn_send_problem).isEnabled=false
        val preferences=activity!!.applicationContext.getSharedPreferences("user",Context.MODE_PRIVATE)
        // When no "id" has been stored, 1 is sent as the client id.
        val client_id=preferences.getInt("id",1)

        val con = ApiCreater.getConnection()
        // The problem text is sent as a raw request body with the multipart/form-data media type.
        val call= con.sentMessage(client_id,1, RequestBody.create(MediaType.parse("multipart/form-data"), problem))
        call.enqueue(object : Callback<SentMessageResponse> {
            override fun onFailure(call: Call<SentMessageResponse>, t: Throwable) {
                // An answer for a view that is no longer shown (the screen was left) is dropped.
                if (view !== v) return
                Toast.makeText(activity!!.applicationContext, resources.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                v.findViewById<ProgressBar>(R.id.progressBar6).visibility=View.INVISIBLE
                v.findViewById<Button>(R.id.btn_send_problem).isEnabled=true

            }
            override fun onResponse(call: Call<SentMessageResponse>, response: Response<SentMessageResponse>) {
                if (view !== v) return
                // A non-successful HTTP status shows no message and leaves the user on this
                // screen, with the button enabled again below.
                if (response.isSuccessful) {
                    Toast.makeText(activity!!.applicationContext, resources.getString(R.string.sended), Toast.LENGTH_SHORT).show()
                    v.findNavController().navigate(R.id.homeFragment)
                }
                v.findViewById<ProgressBar>(R.id.progressBar6).visibility=View.INVISIBLE
                v.findViewById<Button>(R.id.btn_send_problem).isEnabled=true
            }
        })
    }

}
