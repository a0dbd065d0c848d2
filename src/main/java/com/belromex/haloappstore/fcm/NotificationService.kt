/*
 * Turns incoming Firebase Cloud Messaging messages into a PushNotification and posts it as a
 * system notification. getPushObject picks one message string from the data payload's title key,
 * or from the notification body when the data map is empty, and wraps it in a PushNotification.
 * showNotification expects that object, since it casts its argument back to PushNotification. It
 * then makes sure a notification channel exists on API 26 and up, and builds a notification that
 * shows the message and opens SplashActivity when tapped.
 */
package com.belromex.haloappstore.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import app.model.push.PushNotification
import com.google.firebase.messaging.RemoteMessage
import com.jalvalia.android.fcm.FCMMessagingService
import com.belromex.haloappstore.R
import com.belromex.haloappstore.ui.splash.SplashActivity
import java.io.Serializable
import java.util.Random

class NotificationService : FCMMessagingService<Serializable>() {

    /**
     * The data map's "title" wins over "Title", and the body is used only when the data map is
     * empty; data without either key leaves the title "". For example, data {"title":"Sale"} with
     * body "Hi" gives "Sale", and empty data with body "Hi" gives "Hi".
     */
    override fun getPushObject(remoteMessage: RemoteMessage): Serializable {

        var body = ""
        var pushTitle: String? = ""

        if (remoteMessage.notification != null) {
            val notification = remoteMessage.notification!!
            if (notification.body != null) {
                body = notification.body!!
                Log.i("Notification Body: ", body)
            }
        }
        if (remoteMessage.data.isNotEmpty()) {
            Log.i("Data Payload: ", remoteMessage.data.toString())
            if (remoteMessage.data.containsKey("title")) {
                pushTitle = remoteMessage.data["title"].toString()
            } else if (remoteMessage.data.containsKey("Title")) {
                pushTitle = remoteMessage.data["Title"].toString()
            }
        } else {
            pushTitle = body
        }

        // A null or empty title still produces PushNotification(""), so the result is never null.
        var pn: PushNotification? = null
        if (pushTitle != null && !pushTitle.isEmpty()) {
            pn = PushNotification(pushTitle)
        } else {
            pn = PushNotification("")
        }
        return pn

    }

    override fun showNotification(serializable: Serializable) {
        // Any object other than a PushNotification makes this cast throw ClassCastException.
        var pn = serializable as PushNotification
        var title: String = ""
        if (pn.message != null && !pn.message!!.isEmpty()) {
            title = pn.message!!
        }

        // The id falls in 1..50, and posting with an id already shown replaces that notification.
        val notificationId = (Random().nextInt(50) + 1);
        val notificationIntent = Intent(this, SplashActivity::class.java)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Assigning flags overwrites the CLEAR_TOP added on the line above, leaving only NEW_TASK
        // and CLEAR_TASK.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // one intent per notification, so tapping one leaves the others working
        val pendingIntent = PendingIntent.getActivity(this, notificationId,
            notificationIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        val channelId = "channel-02"
        val channelName = "Channel Gateway"
        // The importance only reaches a channel, and channels are created only on O and up, where
        // this is always HIGH.
        var importance = NotificationManager.IMPORTANCE_MIN
        var icon = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH //Set the importance level
        }
        var notificationManager: NotificationManager? = null
        notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        icon = R.drawable.ic_launcher_foreground
        notificationBuilder.setSmallIcon(icon)
        var bitmap: Bitmap? = BitmapFactory.decodeResource(applicationContext.getResources(), R.drawable.ic_launcher_foreground)
        notificationBuilder.setLargeIcon(bitmap)
        notificationBuilder.setContentTitle(applicationContext.getResources().getString(R.string.app_name))
        notificationBuilder.setContentText(title)
        notificationBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setSound(soundUri)
        notificationBuilder.setContentIntent(pendingIntent)

        // The second setSmallIcon call replaces the launcher icon set earlier, because the builder
        // keeps the last value.
        icon = R.drawable.ic_notification_icon
        notificationBuilder.setSmallIcon(icon)
        notificationBuilder.setColor(resources.getColor(R.color.app_blue))
        notificationManager.notify(notificationId, notificationBuilder.build())
    }

}
