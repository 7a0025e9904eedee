/*
 * Logs how a topic subscription task ended: a debug line on success, or a warning with the task's
 * exception on failure; nothing else follows.
 */
package com.normenia.firebase

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class TopicSubscribeCompleteListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            Log.d(FirebaseTopicModule.TAG, "${FirebaseTopicModule.LOG_MSG} subscribed")
        } else {
            Log.w(FirebaseTopicModule.TAG, "Firebase topic could not be subscribed", task.exception)
        }
    }
}
