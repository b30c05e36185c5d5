/*
 * Turns incoming Firebase data messages into a system notification that opens MainActivity, and
 * keeps the latest messaging token in private shared preferences. onNewToken writes the token, and
 * getToken reads it back from the same preferences file and key. In onMessageReceived, the
 * "content" entry becomes the notification text and the other data entries ride along as extras on
 * the launch intent. A pending intent wraps that intent, and the notification is posted on one
 * channel that is created on Oreo and later.
 */
package com.jaldelia.app.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jaldelia.app.MainActivity
import com.jaldelia.app.R

class TexecomFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        // Overwrites any earlier token, and apply() writes asynchronously, so a read straight
        // after this call can still see the old value.
        getSharedPreferences("_", MODE_PRIVATE)
                .edit()
                .putString("fb", token)
                .apply()
    }

    /**
     * Reads the preferences file and key that onNewToken writes, and returns "empty" until a token
     * has been stored.
     */
    fun getToken(context: Context) = context.getSharedPreferences("_", MODE_PRIVATE)
            .getString("fb", "empty")

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "Push notification received")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            // Stays null when the payload has no "content" key, so the notification is posted with
            // no text.
            var messageBody: String? = null
            val intent = Intent(this, MainActivity::class.java).apply {
                // A service has no task of its own, so NEW_TASK is required, and CLEAR_TASK makes
                // MainActivity start on a fresh task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // The message text goes into the notification; every other entry is passed on as an extra.
                for (entry in remoteMessage.data) {
                    if (entry.key == KEY_MESSAGE) {
                        messageBody = entry.value
                    } else {
                        putExtra(entry.key, entry.value)
                    }
                }
            }

            // Request code 0 is fixed, so with FLAG_UPDATE_CURRENT a pending notification's extras
            // are replaced by the newest message's extras, and FLAG_ONE_SHOT lets the intent fire
            // only once.
            val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            notificationBuilder.apply {
                setSound(defaultSoundUri)
                setContentIntent(pendingIntent)
                setAutoCancel(true)
                setSmallIcon(R.drawable.ic_notification)
                setContentText(messageBody)
                setChannelId(CHANNEL_ID)
            }

            val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not change it, so calling this
                // on every message leaves the existing channel's settings in place.
                val channel = NotificationChannel(CHANNEL_ID,
                        "something",
                        NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(channel)
            }

            // The fixed id means each new message replaces the notification before it instead of
            // adding another.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
        }
    }

    companion object {
        private val TAG = TexecomFirebaseMessagingService::class.simpleName
        private const val CHANNEL_ID = "my_channel_01"
        private val KEY_MESSAGE = "content"
    }
}
