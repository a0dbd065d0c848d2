/*
 * Runs the main screen: a navigation drawer and toolbar tied to a navigation controller, with the
 * header showing the decrypted last signed-in user. onCreate builds the views, tints the drawer
 * items and starts FcmRegistrationTask on a new thread. onResume compares the store's advertised
 * app version with the installed versionCode and writes the "updated_enable" preference.
 * onPrepareOptionsMenu reads that preference to show a blinking update item or hide it, so the
 * flag in preferences is the only state the two methods share.
 */
package com.belromex.haloappstore

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.jalvalia.android.api.impl.Application
import com.belromex.haloappstore.app.BaseApplication
import com.belromex.haloappstore.ui.splash.SplashActivity
import app.ui.FcmRegistrationTask
import app.ui.UpdateClickListener
import app.databinding.DrawerBindings
import app.storage.AesCipher
import app.storage.PreferenceStore

class MainActivity : AppCompatActivity() {

    lateinit var appBarConfiguration: AppBarConfiguration
    lateinit var binding: DrawerBindings
    /**
     * Built when the activity is constructed, from the application context, so it can be used
     * before onCreate runs.
     */
    val preferences = PreferenceStore(BaseApplication.getAppContext())


    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        // With appBarConfiguration, pressing up on a top-level destination opens the drawer; the
        // superclass handles the case where the controller cannot navigate.
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        // Back closes an open drawer first, and leaves the screen only when the drawer is already
        // closed.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.close()
        } else {
            super.onBackPressed()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DrawerBindings.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbarHolder.toolbar)

        val drawerLayout= binding.drawerLayout
        val navView = binding.navigationView

        val navController = findNavController(R.id.nav_host_fragment_content_main)

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration(
                setOf(
                        R.id.nav_app, R.id.nav_update, R.id.nav_about, R.id.nav_signout
                ), drawerLayout
        )

        // This must run after appBarConfiguration is assigned, because both the action bar and
        // onSupportNavigateUp read it.
        setupActionBarWithNavController(navController, appBarConfiguration)

        navView.setupWithNavController(navController)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // Replaces the default up arrow with this drawable.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.daymark_gateway_icon) //set your own

        // The header is the first header view of the drawer.
        val header = navView.getHeaderView(0)
        // The stored user value is encrypted; if the key is absent the header text is null, and if
        // it is present, SplashActivity.encryptionKey must already be set or the !! throws.
        header.findViewById<TextView>(R.id.emaildtext).text = preferences.getString("key_last_logged_user").let {
            if(it != null){
                AesCipher.decrypt(SplashActivity.encryptionKey!!, it)
            }else null
        }

        // ColorStateList uses the first entry whose states match. An unchecked item matches the
        // first entry and is black; a checked, enabled item skips it, matches the second and is
        // white.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_enabled), // enabled
            intArrayOf(-android.R.attr.state_pressed), // unpressed
            intArrayOf(android.R.attr.state_focused), // focused
            intArrayOf(android.R.attr.state_pressed) // pressed
        )
        val colors = intArrayOf(
            Color.BLACK,
            Color.WHITE,
            Color.WHITE,
            Color.WHITE,
            Color.WHITE
        )
        val myList = ColorStateList(states, colors)
        navView.setItemTextColor(myList)

        // Same state order and colors, applied to icon tint so icons follow their text color.
        val states2 = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_enabled), // enabled
            intArrayOf(-android.R.attr.state_pressed), // unpressed
            intArrayOf(android.R.attr.state_focused), // focused
            intArrayOf(android.R.attr.state_pressed) // pressed
        )
        val colors2 = intArrayOf(
            Color.BLACK,
            Color.WHITE,
            Color.WHITE,
            Color.WHITE,
            Color.WHITE
        )
        val myList2 = ColorStateList(states2, colors2)
        navView.itemIconTintList = myList2

        // The task runs off the main thread and starts again each time onCreate runs, including
        // after recreation.
        Thread(FcmRegistrationTask(this)).start()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if(menu != null) {
            val mi = menu.findItem(R.id.menu_update)
            // The flag is written by onResume; it is false until a newer version is found.
            if (preferences.sharedPref.getBoolean("updated_enable", false)) {
                mi.isVisible = true
                try {
                    val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                    // Inflated with no parent because it becomes the item's action view, which
                    // replaces the item's default look.
                    val imageView: ImageView = inflater.inflate(R.layout.item_update_image,null) as ImageView
                    val anim = AnimationUtils.loadAnimation(
                        this@MainActivity,
                        R.anim.blinking
                    )
                    // Infinite repeat keeps the icon blinking for as long as it is shown.
                    anim.repeatCount = Animation.INFINITE

                    imageView.startAnimation(anim)

                    mi.actionView = imageView

                    imageView.setOnClickListener(UpdateClickListener(this))
                }catch (e: Exception){
                    // If this fails the item stays visible but has no custom view or click
                    // listener.
                    e.printStackTrace()
                }
            } else{
                mi.isVisible = false
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        try {
            val storeApplication = BaseApplication.getSession().application as Application
            val pinfo = packageManager.getPackageInfo(packageName, 0)
            val versionCode = pinfo.versionCode

            // The flag is reset before the comparison, so an exception later in this block leaves
            // it false.
            val editor: SharedPreferences.Editor = preferences.sharedPref.edit()
            editor.putBoolean("updated_enable", false)
            editor.apply()

            val appVersion = storeApplication.appVersion
            // For example, appVersion "12" against versionCode 11 sets the flag; "11" leaves it
            // false, and a non-numeric value throws and is caught below.
            if(appVersion.toInt() > versionCode){
                val editor: SharedPreferences.Editor = preferences.sharedPref.edit()
                editor.putBoolean("updated_enable", true)
                editor.apply()
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    companion object{
        const val unset = 0
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // Returning true lets the inflated menu be shown.
        return true
    }
}
