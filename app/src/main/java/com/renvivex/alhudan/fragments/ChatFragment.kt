/*
 * Shows the chat between the stored user and the receiver named in the fragment arguments, and
 * sends new messages to that receiver. On creation it sets the toolbar title, loads the
 * conversation through fullData, and wires the send button to sendMSG. After a send succeeds,
 * sendMSG reloads the whole conversation through fullData, which passes the returned list to
 * fullRV to rebuild the list view. The sender id comes from the "user" preferences key "id" and
 * the receiver id from the "receiver_id" argument. Either one falls back to 1 when it is absent.
 */
package com.renvivex.alhudan.fragments

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvivex.alhudan.R
import com.renvivex.alhudan.adapters.ChatAdapter
import com.renvivex.alhudan.responses.SentMessageResponse
import com.renvivex.alhudan.responses.ShowMessageResponse
import com.renvivex.alhudan.rest.ApiCreater

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response

class ChatFragment : Fragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        val rootView = inflater.inflate(R.layout.fragment_chat, container, false)!!

        //Making Toolbar title
        activity!!.findViewById<Toolbar>(R.id.tool_bar).title = arguments!!.getString("receiver_name", "")


        // Starts loading right away. Only the fullData callbacks hide progressBar5, so it stays
        // visible until the first answer or failure arrives.
        fullData(rootView)

        rootView.findViewById<Button>(R.id.btn_send_chat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                var et_chat = rootView.findViewById<EditText>(R.id.et_chat)

                // Whitespace is trimmed first, so input made only of spaces counts as empty and
                // sends nothing.
                var msg = et_chat!!.text.toString().trim()

                if (msg.isNotEmpty()) {

                    sendMSG(rootView, msg)

                }


            }
        })



        return rootView
    }



    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * The button is disabled here and turned back on only in one of the two callbacks. A tap while
     * a request is pending therefore cannot send the same text again. The text travels as a
     * request body with the multipart/form-data media type, and both ids go as separate arguments.
     */
    private fun sendMSG(v: View?, msg: String) {

        var btn = v!!.findViewById<Button>(R.id.btn_send_chat)
        btn.isEnabled = false

        var sharedPreferences: SharedPreferences = activity!!.applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE)

        var sender_id = sharedPreferences.getInt("id", 1)

        var receiver_id = arguments!!.getInt("receiver_id", 1)


        ApiCreater.getConnection().sentMessage(sender_id, receiver_id, RequestBody.create(MediaType.parse("multipart/form-data"), msg))
                .enqueue(object : retrofit2.Callback<SentMessageResponse> {
                    override fun onFailure(call: Call<SentMessageResponse>, t: Throwable) {
                        // An answer for a view that is no longer shown (the screen was left) is dropped.
                        if (view !== v) return

                        Toast.makeText(activity!!.applicationContext, resources.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                        v.findViewById<Button>(R.id.btn_send_chat).isEnabled = true

                    }

                    override fun onResponse(call: Call<SentMessageResponse>, response: Response<SentMessageResponse>) {
                        if (view !== v) return

                        // The list is reloaded only on a successful status. The input is still
                        // cleared and the button re-enabled on an error status, so the typed text
                        // is lost in that case.
                        if (response.isSuccessful) {

                            Log.e("aaaaaaaaa", "yes")

                            fullData(v)

                        }

                        v.findViewById<EditText>(R.id.et_chat)!!.setText("")
                        v.findViewById<Button>(R.id.btn_send_chat).isEnabled = true

                    }


                })


    }

    /**
     * Fetches the full conversation on each call, passing the receiver id first and the sender id
     * second.
     */
    private fun fullData(v: View?) {

        var sharedPreferences: SharedPreferences = activity!!.applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE)

        var sender_id = sharedPreferences.getInt("id", 1)

        Log.e("11111111111", sender_id.toString())

        var receiver_id = arguments!!.getInt("receiver_id", 1)
        ApiCreater.getConnection().showMessage(receiver_id, sender_id).enqueue(object : retrofit2.Callback<ShowMessageResponse> {
            override fun onFailure(call: Call<ShowMessageResponse>, t: Throwable) {
                if (view !== v) return

                Toast.makeText(activity!!.applicationContext, resources.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                Log.e("aaaaaaaaa", t.message)
                v!!.findViewById<ProgressBar>(R.id.progressBar5).visibility = View.INVISIBLE

            }

            override fun onResponse(call: Call<ShowMessageResponse>, response: Response<ShowMessageResponse>) {
                if (view !== v) return

                // On an error status the shown list is left unchanged, and only the progress bar
                // below is hidden.
                if (response.isSuccessful) {

                    var c = response.body()!!.content


                    fullRV(v, c)


                }

                v!!.findViewById<ProgressBar>(R.id.progressBar5).visibility = View.INVISIBLE

            }


        })


    }

    /**
     * Builds a new adapter and layout manager on every call instead of updating the old list, so
     * each reload redraws all messages. It then scrolls to the last index, so with five messages
     * it scrolls to position 4 and the newest one is in view.
     */
    private fun fullRV(v: View?, c: ArrayList<ShowMessageResponse.Content>?) {

        var chatAdapter = ChatAdapter(c, activity!!.applicationContext)

        v!!.findViewById<RecyclerView>(R.id.rv_chat).layoutManager = LinearLayoutManager(activity!!.applicationContext, LinearLayoutManager.VERTICAL, false)
        v.findViewById<RecyclerView>(R.id.rv_chat).adapter = chatAdapter

        v.findViewById<RecyclerView>(R.id.rv_chat).scrollToPosition(c!!.size - 1)


    }


}
