/*
 * Hosts the main screen: a toolbar with an options menu, a bottom navigation bar and a
 * `send_problem` button. Every destination change goes through the NavController of the fragment
 * with id `R.id.fragment`. Logout is a chain: a confirm dialog, then the server `logout` call,
 * then clearing the "user" preferences written by `LogInActivity`, then returning to that screen
 * in a new task.
 */
package com.renvivex.alhudan.activites

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.findNavController

import com.renvivex.alhudan.R
import com.renvivex.alhudan.responses.UpdateResponse
import com.renvivex.alhudan.rest.ApiCreater
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.activity_main.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One `onNavigationItemSelected` serves both listener interfaces because their signatures match;
 * only `bottom_nav` is registered with it here.
 */
class MainActivity : AppCompatActivity(), BottomNavigationView.OnNavigationItemSelectedListener, NavigationView.OnNavigationItemSelectedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setSupportActionBar(tool_bar)

        send_problem.setOnClickListener {

            // Reads the stored "id" with a default of 1: an id of 1, or no stored id, opens
            // `userListFragment` and changes the title; any other id opens `sendProblemFragment`
            // and leaves the title as it was.
            var usertype = getSharedPreferences("user", Context.MODE_PRIVATE).getInt("id", 1)

            Log.e("aaaaaaa", usertype.toString() + "ssssssssssssss")

            if (usertype == 1) {

                title = resources.getString(R.string.comm)
                // The `!!` assumes the layout always holds a fragment with id `R.id.fragment`
                // inside a navigation host; `findNavController` throws otherwise.
                supportFragmentManager.findFragmentById(R.id.fragment)!!
                    .findNavController().navigate(R.id.userListFragment, null)
            } else {
                supportFragmentManager.findFragmentById(R.id.fragment)!!
                    .findNavController().navigate(R.id.sendProblemFragment, null)
            }

        }

        bottom_nav.setOnNavigationItemSelectedListener(this)

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Returning true marks the tapped item as selected; an unknown id returns false and the
        // selection does not change.
        return when (item.itemId) {
            R.id.notification -> {
                supportFragmentManager.findFragmentById(R.id.fragment)!!
                    .findNavController().navigate(R.id.notificationFragment, null)

                true
            }
            R.id.chat -> {
                supportFragmentManager.findFragmentById(R.id.fragment)!!
                    .findNavController().navigate(R.id.userListFragment, null)
                true
            }
            R.id.home -> {

                supportFragmentManager.findFragmentById(R.id.fragment)!!
                    .findNavController().navigate(R.id.homeFragment, null)
                true
            }
            else -> false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.side_menu, menu)


        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            R.id.edit -> {
                // Started with no flags, so `EditInfoActivity` sits on top of this screen and back
                // returns here.
                startActivity(Intent(applicationContext, EditInfoActivity::class.java))
                return true
            }
            R.id.contact -> {
                supportFragmentManager.findFragmentById(R.id.fragment)!!
                    .findNavController().navigate(R.id.contactUsFragment, null)
                return true
            }
            R.id.logout -> {

                logout()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Only builds the confirm dialog; nothing is sent or cleared unless "yes" is pressed, which
     * calls `clearFT`.
     */
    private fun logout() {
        var builder : AlertDialog.Builder = AlertDialog.Builder(this)

        builder.setTitle(resources.getString(R.string.app_name))
            .setMessage(resources.getString(R.string.confirm))
            .setPositiveButton("yes") { dialogInterface, i -> clearFT() }
            .setNegativeButton("no") { dialogInterface, i -> dialogInterface.dismiss() }

        builder.create().show()

    }
    private fun setNameAtTextView(textViewHeader: TextView) {

    }
    private fun setImageToUI(imageViewHeader: CircleImageView) {


    }
    private fun clearFT() {
        // A missing id falls back to 1, and that value is sent to the server as is.
        var userId = applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE).getInt("id", 1)

        ApiCreater.getConnection().logout(userId).enqueue(object : Callback<UpdateResponse> {
            override fun onFailure(call: Call<UpdateResponse>, t: Throwable) {
                Toast.makeText(applicationContext, resources.getString(R.string.network_error), Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<UpdateResponse>, response: Response<UpdateResponse>) {
                if (response.isSuccessful)
                {
                    // Clearing the whole file removes the stored email, so `LogInActivity.onStart`
                    // no longer forwards back here.
                    applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().apply()
                    var intent = Intent(this@MainActivity, LogInActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
                else
                {
                    // On an error status, or on a network failure above, the preferences stay as
                    // they are and the user remains signed in.
                    Toast.makeText(applicationContext, resources.getString(R.string.no_logout), Toast.LENGTH_LONG).show()
                }
            }
        })


    }


}
