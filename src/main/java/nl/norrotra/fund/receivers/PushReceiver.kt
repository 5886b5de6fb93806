/*
 * Hooks Parse push events: opening a notification starts the message details screen with the raw
 * push payload under "push", and every received push is passed on as a "push_receive" broadcast
 * after the default handling.
 */
package nl.norrotra.fund.receivers

import android.content.Context
import android.content.Intent

import com.parse.ParsePushBroadcastReceiver

import nl.norrotra.fund.activities.MessageDetailsActivity

class PushReceiver : ParsePushBroadcastReceiver() {
    override fun onPushOpen(context: Context?, intent: Intent?) {
        if (intent != null && context != null) {
            val messageActivityIntent = Intent(context, MessageDetailsActivity::class.java)
            val payloadString = intent.getStringExtra("com.parse.Data")
            messageActivityIntent.putExtra("push", payloadString)
            // A receiver's context is not an activity, so starting an activity from it needs a new
            // task.
            messageActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(messageActivityIntent)
        } else {
            super.onPushOpen(context, intent)
        }
    }

    override fun onPushReceive(context: Context?, intent: Intent?) {
        super.onPushReceive(context, intent)
        if (context != null) {
            val refreshMessagesIntent = Intent("push_receive")
            context.sendBroadcast(refreshMessagesIntent)
        }
    }
}
