package com.normenia.firebase

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult

/**
 * Gives the token of a fetched instance id to registerNewToken; a failed fetch is only logged.
 */
class MessageCenterCompleteListener(private val module: FirebaseTopicModule) : OnCompleteListener<InstanceIdResult> {
    override fun onComplete(task: Task<InstanceIdResult>) {
        if (!task.isSuccessful) {
            Log.w(FirebaseTopicModule.TAG, "getInstanceId failed", task.exception)
            return
        }
        registerNewToken(module.subscription, task.result.token)
    }
}
