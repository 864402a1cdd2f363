/*
 * Shows contact text and three social links fetched from the server. onCreateView starts getData
 * and attaches click handlers that open whatever value is held in the matching URL field at click
 * time. getData fills each field and enables its view inside its own try block, so if reading one
 * value throws, the others are still set. setEnabled maps the codes 1, 2 and 3 to the three link
 * views. Each go-to method first tries one intent and falls back to a second one on an exception.
 */
package com.renvivex.alhudan.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.renvivex.alhudan.R
import com.renvivex.alhudan.responses.ContactUsResponse
import com.renvivex.alhudan.rest.ApiCreater

import retrofit2.Call
import retrofit2.Response

class ContactUsFragment : Fragment() {


    /**
     * These hold the values from the last successful response and stay empty until one arrives.
     * setEnabled is called for a link only after its value has been read.
     */
    var facebookUrl: String = ""
    var youtubeUrl: String = ""
    var twitterUrl: String = ""


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        var view = inflater.inflate(R.layout.fragment_contact_us, container, false)!!

        //Making Toolbar title
        activity!!.findViewById<Toolbar>(R.id.tool_bar).title = activity!!.resources.getString(R.string.app_name)


        getData(view)


        // The field is read when the view is clicked, not when the listener is attached. A click
        // before the response arrives therefore passes an empty string.
        view.findViewById<TextView>(R.id.facebook).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                goToFacebookPage(facebookUrl)

            }
        })
        view.findViewById<TextView>(R.id.youtube).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                goToYoutubePage(youtubeUrl)

            }
        })
        view.findViewById<TextView>(R.id.twitter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                goToTwitterPage(twitterUrl)

            }
        })

        return view
    }


    private fun getData(v: View) {

        ApiCreater.getConnection().show_aboutUs().enqueue(object : retrofit2.Callback<ContactUsResponse> {
            override fun onFailure(call: Call<ContactUsResponse>, t: Throwable) {
                // An answer for a view that is no longer shown (the screen was left) is dropped.
                if (view !== v) return
                Toast.makeText(activity!!.applicationContext, resources.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                v.findViewById<ProgressBar>(R.id.progressBar8).visibility = View.GONE
            }

            override fun onResponse(call: Call<ContactUsResponse>, response: Response<ContactUsResponse>) {

                // If the body or its data is missing, the access inside each try throws and is
                // caught, so that link stays unset and its view is not enabled. The content text
                // is filled last in the same way.
                if (response.isSuccessful) {

                    try {
                        facebookUrl = response.body()!!.data.facebook
                        setEnabled(v, 1)
                    } catch (e: Exception) {
                    }

                    try {
                        youtubeUrl = response.body()!!.data.youtube
                        setEnabled(v, 2)
                    } catch (e: Exception) {
                    }

                    try {
                        twitterUrl = response.body()!!.data.twitter
                        setEnabled(v, 3)
                    } catch (e: Exception) {
                    }

                    try {
                        var tv = v.findViewById<TextView>(R.id.tv)
                        tv.text = response.body()!!.data.content + ""
                    } catch (e: Exception) {
                    }

                }
                // Runs for every response, successful or not, so the progress bar never stays
                // visible after an answer.
                v.findViewById<ProgressBar>(R.id.progressBar8).visibility = View.GONE

            }

        })

    }

    private fun goToTwitterPage(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/#!/$url")))
        }

    }

    /**
     * The intent is pinned to the YouTube app package first. Only ActivityNotFoundException leads
     * to the retry, which lets the system pick any handler for the same URL.
     */
    private fun goToYoutubePage(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setPackage("com.google.android.youtube")
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        }

    }

    private fun goToFacebookPage(id: String) {
        try {
            //Check if the Facebook app is installed on the phone.
            startActivity(Intent(Intent.ACTION_VIEW, Uri
                    .parse("fb://page/$id")))
        } catch (e: Exception) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://www.facebook.com/" + id)))
        }

    }

    /**
     * Codes 1, 2 and 3 enable the facebook, youtube and twitter views in that order. Any other
     * code changes nothing.
     */
    fun setEnabled(v: View, i: Int) {
        when (i) {

            1 -> {
                var b = v.findViewById<TextView>(R.id.facebook)
                b.isEnabled = true
            }
            2 -> {
                var b = v.findViewById<TextView>(R.id.youtube)
                b.isEnabled = true
            }
            3 -> {
                var b = v.findViewById<TextView>(R.id.twitter)
                b.isEnabled = true
            }

        }

    }


}
